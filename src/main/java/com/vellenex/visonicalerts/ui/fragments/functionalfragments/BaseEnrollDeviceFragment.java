/*
 * Base for device-enrollment screens sharing one layout: a toolbar, a main image and a stub that
 * each subclass fills. beforeBindViews inflates the subclass content into the stub before binding.
 * afterBindViews then sets the title from a string resource, sets the icon, wires the back arrow
 * and creates the progress dialog. Back from the toolbar or the activity dismisses an attached
 * progress dialog and removes this fragment.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments;

import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import butterknife.BindView;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.ui.MainActivity;
import com.vellenex.visonicalerts.ui.fragments.BaseFragment;
import com.vellenex.visonicalerts.ui.fragments.ProgressDialogFragment;

public abstract class BaseEnrollDeviceFragment extends BaseFragment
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
        // Inflating before binding lets subclass bindings find views that exist only in the stub's
        // content.
        ViewStub view = (ViewStub) rootView.findViewById(R.id.enroll_fragment_inflate_area);
        view.setLayoutResource(getLayoutToInflateResId());
        view.inflate();
    }

    @StringRes
    protected abstract int getTitleResId();

    @DrawableRes
    protected abstract int getMainIconResId();

    @Override
    protected void afterBindViews(View rootView) {
        toolbar.setTitle(getTitleResId());
        mainImage.setImageResource(getMainIconResId());

        // The back arrow runs the same path as the activity's back button.
        toolbar.setNavigationOnClickListener(v -> onBackButtonPressed());

        progressDialog = new ProgressDialogFragment();
    }

    @Override
    public boolean onBackButtonPressed() {
        dismissProgressDialogIfNeeded();

        // Returning true tells the caller the back press was consumed.
        getFragmentManager().beginTransaction().remove(this).commit();
        return true;
    }

    /**
     * Tests whether the dialog is attached to a fragment manager, not whether it is visible. So an
     * added but hidden dialog is dismissed too, while a dialog never shown has no manager and is
     * skipped.
     */
    protected void dismissProgressDialogIfNeeded() {
        if (progressDialog != null && progressDialog.getFragmentManager() != null)
            progressDialog.dismiss();
    }

    @LayoutRes
    protected abstract int getLayoutToInflateResId();
}
