// Stand-in for the MultiType library (me.drakeet.multitype.MultiTypeAdapter): a RecyclerView adapter
// that binds each item with the binder registered for its class. a(Class, b) = register,
// a(List) = setItems.
package me.drakeet.multitype;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<Class<?>> classes = new ArrayList<>();
    private final List<b<?, ?>> binders = new ArrayList<>();
    private List<?> items = new ArrayList<>();

    public MultiTypeAdapter() { }

    public void register(Class<?> clazz, b<?, ?> binder) {
        int index = classes.indexOf(clazz);
        if (index >= 0) {
            binders.set(index, binder);
        } else {
            classes.add(clazz);
            binders.add(binder);
        }
    }

    public void a(Class<?> clazz, b<?, ?> binder) { register(clazz, binder); }

    public void setItems(List<?> items) { this.items = items; }

    public void a(List<?> items) { setItems(items); }

    public List<?> getItems() { return items; }

    @Override
    public int getItemCount() { return items.size(); }

    @Override
    public int getItemViewType(int position) {
        Class<?> type = items.get(position).getClass();
        int index = classes.indexOf(type);
        for (int i = 0; index < 0 && i < classes.size(); i++) if (classes.get(i).isAssignableFrom(type)) index = i;
        if (index < 0) throw new IllegalStateException("No binder registered for " + type.getName());
        return index;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return binders.get(viewType).b(LayoutInflater.from(parent.getContext()), parent);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((b) binders.get(holder.getItemViewType())).a(holder, items.get(position));
    }
}
