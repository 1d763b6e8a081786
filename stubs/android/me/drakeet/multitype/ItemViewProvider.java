// Stand-in for the MultiType library (me.drakeet.multitype.ItemViewProvider): a binder whose
// subclasses give onCreateViewHolder and onBindViewHolder.
package me.drakeet.multitype;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public abstract class ItemViewProvider<T, VH extends RecyclerView.ViewHolder> extends b<T, VH> {
    @Override
    protected abstract VH onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent);

    @Override
    protected abstract void onBindViewHolder(@NonNull VH holder, @NonNull T item);
}
