/*
 * Shows a list of strings, each in its own padded text row with a bullet in front. setItems
 * replaces the whole content.
 */
package privacyui;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * One bulleted row per policy item.
 */
public class PolicyListAdapter extends RecyclerView.Adapter<PolicyListAdapter.Holder> {

    /**
     * The adapter keeps its own copy, so later changes to the caller's list do not reach it.
     */
    private final List<String> items = new ArrayList<>();

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView view) {
            super(view);
        }
    }

    public void setItems(List<String> items) {
        this.items.clear();
        // A null list leaves the adapter empty.
        if (items != null) {
            this.items.addAll(items);
        }
        // Every row is rebound, with no per-item animations.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        // 8 dp converted to pixels: density 3.0 gives 24 px at the sides and 12 px above and
        // below.
        int padding = (int) (8 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ((TextView) holder.itemView).setText("\u2022 " + items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
