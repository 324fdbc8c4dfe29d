/*
 * Adapter that repeats the age options end to end, one fixed-width centered text cell each, and
 * maps any row back to its option with a modulo.
 */
package privacyui;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.consent.ConsentManager;

/**
 * The age choices ("--", then the provider's ages) repeated end to end, so that a looping list
 * can start in the middle; getValue maps a position back to its choice.
 */
public class AmountAdapter extends RecyclerView.Adapter<AmountAdapter.Holder> {

    /**
     * With three options the list has 30,000 rows.
     */
    private static final int REPEATS = 10000;

    private final List<String> values = ConsentManager.getInstance().getProvider().getAgeOptions();

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView view) {
            super(view);
        }
    }

    /**
     * Null for no position.
     */
    public String getValue(int position) {
        // Example: with three options, position 7 gives values.get(1). A negative position such as
        // -1 gives null.
        return position < 0 || values.isEmpty() ? null : values.get(position % values.size());
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        // The width is 64 dp converted to pixels, so density 2.0 gives 128 px; the height fills
        // the list.
        view.setLayoutParams(new RecyclerView.LayoutParams(
                (int) (64 * parent.getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.MATCH_PARENT));
        view.setGravity(Gravity.CENTER);
        view.setTextSize(24);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ((TextView) holder.itemView).setText(getValue(position));
    }

    @Override
    public int getItemCount() {
        // Zero options give zero rows.
        return values.size() * REPEATS;
    }
}
