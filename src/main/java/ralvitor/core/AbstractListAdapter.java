/*
 * Adapts a List of T for a ListView. getView inflates the single layout only when no recycled row
 * is passed in, then hands the row, its item and its position to the subclass's initView. The list
 * is held by reference, not copied, and each mutator calls notifyDataSetChanged.
 */
package ralvitor.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ralvitor.core.utils.ViewUtils;

/**
 * A list adapter over a live list of T: each row is inflated from one layout and filled by
 * initView.
 */
public abstract class AbstractListAdapter<T> extends BaseAdapter {

    private final Context mContext;
    private final int mLayout;
    /**
     * Never null, because a null list becomes an empty ArrayList both here and in setItems.
     */
    private List<T> mItems;

    public AbstractListAdapter(Context context, int layout, List<T> items) {
        mContext = context;
        mLayout = layout;
        mItems = items == null ? new ArrayList<T>() : items;
    }

    /**
     * Rows are reused, so an implementation must set every view it fills. Any field it leaves
     * unset keeps the previous item's value.
     */
    protected abstract void initView(View convertView, T item, int position);

    public Context getContext() {
        return mContext;
    }

    public List<T> getItems() {
        return mItems;
    }

    public void setItems(List<T> items) {
        mItems = items == null ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        // This changes the held list itself, which may be the caller's own list, so that list must
        // accept add.
        mItems.add(item);
        notifyDataSetChanged();
    }

    public void addItems(Collection<? extends T> items) {
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(mLayout, parent, false);
        initView(convertView, getItem(position), position);
        return convertView;
    }

    protected android.widget.TextView setTextView(View parent, int id, CharSequence text) {
        return ViewUtils.setTextView(parent, id, text);
    }

    protected View setImage(View parent, int id, String url) {
        // An empty url shows a transparent image.
        return ViewUtils.setImage(parent, id, url, android.R.color.transparent);
    }
}
