/*
 * Base for screens built on the enroll layout: a toolbar, a main image and a stub that each
 * subclass fills with its own content. beforeBindViews inflates the subclass layout before views
 * are bound. afterBindViews then sets the title and icon, wires the toolbar back arrow and creates
 * the progress dialog. Back from the toolbar or the activity dismisses a visible progress dialog
 * and removes this fragment.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments;

import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import butterknife.BindView;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.ui.MainActivity;
import com.vellenex.visonicalerts.ui.fragments.BaseFragment;
import com.vellenex.visonicalerts.ui.fragments.ProgressDialogFragment;

public abstract class BaseDialogFragment extends BaseFragment
        implements MainActivity.BackButtonListener {

    @BindView(R.id.enroll_fragment_toolbar)
    protected Toolbar toolbar;
    @BindView(R.id.enroll_fragment_main_image_view)
    protected ImageView mainImage;

    protected ProgressDialogFragment progressDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.base_enroll_device_fragment_layout;
    }

    @Override
    protected void beforeBindViews(View rootView) {
        // The stub is inflated before binding so that bindings in subclasses can reach views from
        // the inflated content.
        ViewStub view = (ViewStub) rootView.findViewById(R.id.enroll_fragment_inflate_area);
        view.setLayoutResource(getLayoutToInflateResId());
        view.inflate();
    }

    /**
     * Returns text rather than a string resource, so titles can be built at runtime.
     */
    protected abstract CharSequence getTitle();

    @DrawableRes
    protected abstract int getMainIconResId();

    @Override
    protected void afterBindViews(View rootView) {
        toolbar.setTitle(getTitle());
        mainImage.setImageResource(getMainIconResId());

        // The toolbar arrow takes the same path as the activity's back button.
        toolbar.setNavigationOnClickListener(v -> onBackButtonPressed());

        // Only created here; subclasses decide when to show it.
        progressDialog = new ProgressDialogFragment();
    }

    @Override
    public boolean onBackButtonPressed() {
        // Only a visible dialog is dismissed; one that is added but not visible stays.
        if (progressDialog != null && progressDialog.isVisible())
            progressDialog.dismiss();

        // Returning true marks the back press as handled once this fragment's removal is
        // committed.
        getFragmentManager().beginTransaction().remove(this).commit();
        return true;
    }

    @LayoutRes
    protected abstract int getLayoutToInflateResId();
}
