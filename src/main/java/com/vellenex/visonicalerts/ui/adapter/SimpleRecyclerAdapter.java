package com.vellenex.visonicalerts.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.ui.adapter.interfaces.Identifyiable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Adapter base class for simple list items. This simply manages the model list
 */

public abstract class SimpleRecyclerAdapter<Model extends Identifyiable, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final static String TAG = SimpleRecyclerAdapter.class.getSimpleName();
    /**
     * -1 means "append" in add and "not found" in the id lookups.
     */
    private final static int NO_POSITION = -1;

    protected final Context mContext;

    //Read/Write lock for concurrent access
    private ReadWriteLock modelListReadWriteLock = new ReentrantReadWriteLock();

    //Data list
    private List<Model> mModelList;
    //Event listener
    private OnItemClickListener mItemClickListener;

    public SimpleRecyclerAdapter(Context context) {
        mContext = context;
        mModelList = new ArrayList<>();
    }

    /**
     * The models are copied into this adapter's own list, so later changes to the caller's
     * collection do not show up here.
     */
    public SimpleRecyclerAdapter(Context context, @NonNull Collection<Model> models) {
        this(context);

        if (models != null) {
            //Init adapter
            mModelList.addAll(models);
        }
    }

    @Override
    public int getItemCount() {
        // getItemCount and getItem do not take the lock.
        return mModelList.size();
    }

    public Model getItem(int position) {
        return mModelList.get(position);
    }

    /**
     * A position of -1 appends. Any other position must be between 0 and the current size.
     */
    public void add(Model model, int position) {
        //Aquire write lock
        modelListReadWriteLock.writeLock().lock();
        //If we should append to the end, set the position to the end of the list
        if (position == NO_POSITION) {
            position = getItemCount();
        }

        //Add the item
        mModelList.add(position, model);
        //Notify about changes
        notifyItemInserted(position);

        //Release write lock
        modelListReadWriteLock.writeLock().unlock();
    }

    /**
     * A position at or past the end is ignored.
     */
    public void remove(int position) {
        //Aquire write lock
        modelListReadWriteLock.writeLock().lock();
        //Only remove if the position is inside the list
        if (position < getItemCount()) {
            //Remove the item
            mModelList.remove(position);
            //Notify about changes
            notifyItemRemoved(position);
        }

        //Release write lock
        modelListReadWriteLock.writeLock().unlock();
    }

    public void clear() {
        //Aquire write lock
        modelListReadWriteLock.writeLock().lock();
        // The size is read before clearing so the removed range covers every old row. For example,
        // 5 items gives a removal of positions 0 to 4.
        int size = mModelList.size();
        mModelList.clear();
        //Notify about changes
        notifyItemRangeRemoved(0, size);
        //Release write lock
        modelListReadWriteLock.writeLock().unlock();
    }

    public void addAll(Collection<Model> models) {
        //Aquire write lock
        modelListReadWriteLock.writeLock().lock();

        // The old size is the index of the first new row. For example, 3 items plus 2 models gives
        // notifyItemRangeInserted(3, 2).
        int size = mModelList.size();
        //Add models
        mModelList.addAll(models);
        //Release write lock
        modelListReadWriteLock.writeLock().unlock();
        //Notify about changes
        notifyItemRangeInserted(size, models.size());
    }

    public void setModels(Collection<Model> models) {
        //Aquire write lock
        modelListReadWriteLock.writeLock().lock();
        //Clear list and add new models
        mModelList.clear();
        mModelList.addAll(models);
        //Release write lock
        modelListReadWriteLock.writeLock().unlock();
        //Update UI
        notifyDataSetChanged();
    }

    /**
     * Sorting sends no change notification. The caller has to refresh the view.
     */
    public void sortModels(Comparator<Model> comparator) {
        //Acquire write lock
        modelListReadWriteLock.writeLock().lock();
        //Sort list
        Collections.sort(mModelList, comparator);
        //Release write lock
        modelListReadWriteLock.writeLock().unlock();
    }

    /**
     * This is a linear search and returns the first match, so with duplicate ids only the earliest
     * position is found.
     */
    public int getItemPosition(int itemId) {
        //Acquire read lock
        modelListReadWriteLock.readLock().lock();

        //Iterate through all until we found the right id
        for (int i = 0; i < mModelList.size(); i++) {
            // getItem does not lock, so calling it while the read lock is held does not block.
            if (getItem(i).getId() == itemId) {
                //Release read lock
                modelListReadWriteLock.readLock().unlock();
                return i;
            }
        }
        //Release read lock
        modelListReadWriteLock.readLock().unlock();
        //No need to lock, -1 is immutable
        return NO_POSITION;
    }

    /**
     * Returns null when no item has this id.
     */
    public Model getItemById(Integer deviceId) {
        //Get position of item with deviceId
        int position = getItemPosition(deviceId);
        //If position is not found (-1), return null
        return position != NO_POSITION ? getItem(position) : null;
    }

    public void notifyItemWithIdChanged(Integer deviceId) {
        //Get position of item with deviceId and notify if found
        int position = getItemPosition(deviceId);
        if (position != NO_POSITION) {
            notifyItemChanged(position);
        }
    }

    public void notifyItemWithIdRemoved(Integer deviceId) {
        //Get position of item with deviceId
        int position = getItemPosition(deviceId);
        //If position is found, remove the item and tell adapter that his item is removed
        if (position != NO_POSITION) {
            remove(position);
        }
    }

    /**
     * Sets the {@link SimpleRecyclerAdapter.OnItemClickListener} for this view
     *
     * @param onItemClickListener The listener to set
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mItemClickListener = onItemClickListener;
    }

    protected OnItemClickListener getItemClickListener() {
        return mItemClickListener;
    }


    /**
     * The position is fixed when the listener is created. The id comes from getItemId, not from
     * the model's getId.
     */
    protected View.OnClickListener getItemClickListener(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so a listener set later still applies.
                // With no listener the click is ignored.
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(v, position, getItemId(position));
                }
            }
        };
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;

        public SimpleViewHolder(View view) {
            super(view);
            // The item layout must contain R.id.device_name. If it does not, title is null.
            title = (TextView) view.findViewById(R.id.device_name);
        }
    }

    /**
     * Listener for clicks on the items
     */
    public interface OnItemClickListener {

        /**
         * Item click event
         */
        void onItemClick(View view, int position, long id);
    }
}
