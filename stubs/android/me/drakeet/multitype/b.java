// Stand-in for the MultiType library (me.drakeet.multitype): the item view binder (obfuscated name b).
// b(inflater, parent) creates a holder and a(holder, item) binds one; by default they hand on to
// onCreateViewHolder / onBindViewHolder, which subclasses may override instead. a(holder) is the
// holder's adapter position.
package me.drakeet.multitype;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public abstract class b<T, VH extends RecyclerView.ViewHolder> {
    protected VH b(LayoutInflater inflater, ViewGroup parent) { return onCreateViewHolder(inflater, parent); }

    protected void a(VH holder, T item) { onBindViewHolder(holder, item); }

    protected VH onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        throw new UnsupportedOperationException(getClass().getName() + " creates no view holder");
    }

    protected void onBindViewHolder(VH holder, T item) { }

    protected final int a(RecyclerView.ViewHolder holder) { return holder.getAdapterPosition(); }
}
