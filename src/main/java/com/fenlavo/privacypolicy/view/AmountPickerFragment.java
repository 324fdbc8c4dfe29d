/*
 * Shows a looping, center-forced circular picker of amounts and reports the confirmed amount to
 * the host activity. On confirm it reads the picker's position, fetches that entry's string from
 * AmountAdapter and parses it as an int. A value that fails to parse shakes the picker instead,
 * and the picker also shakes once when its view is created.
 */
package com.fenlavo.privacypolicy.view;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import consent.ConsentIds;
import consent.ConsentLayouts;
import privacyui.AmountAdapter;

import com.fenlavo.privacypolicy.view.widget.CircleRecyclerView;

import viewmode.CircleViewMode;

public class AmountPickerFragment extends Fragment {

    public static final String TAG = AmountPickerFragment.class.getSimpleName();

    private Button confirmButton;
    private CircleRecyclerView circleRecyclerView;

    public interface AmountSelectionListener {
        void onAmountSelected(int amount);
    }

    protected AmountSelectionListener getAmountListener() {
        // Returns null while the fragment is detached or when the activity does not implement the
        // interface. In that case confirm does nothing at all, not even shake.
        final FragmentActivity activity = getActivity();
        return (activity instanceof AmountSelectionListener) ?
                (AmountSelectionListener) activity : null;
    }

    /*
     *
     * Shaking
     */

    public void shakeView(View v, long duration) {
        // The keyframes are spread evenly over the duration: 10 values over 1500 ms give 9 steps
        // of about 167 ms each. The amplitude decays from 25 to 6 pixels and ends at translationX
        // 0.
        ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(
                v, "translationX",
                0, 25, -25, 25, -25, 15, -15, 6, -6, 0
        );
        moveAnimator.setDuration(duration);
        moveAnimator.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ConsentLayouts.fragment_amount_picker, container, false);
    }

    /*
     *
     * Init
     */

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        circleRecyclerView = view.findViewById(ConsentIds.circle_recycler_view);
        confirmButton = view.findViewById(ConsentIds.confirm_button);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        circleRecyclerView.setLayoutManager(layoutManager);
        CircleViewMode viewMode = new CircleViewMode();
        circleRecyclerView.setViewMode(viewMode);
        circleRecyclerView.setNeedCenterForce(true);
        circleRecyclerView.setNeedLoop(true);

        final AmountAdapter adapter = new AmountAdapter();
        circleRecyclerView.setAdapter(adapter);

        // Taps on the centered item do nothing, so the confirm button is the only way to commit a
        // choice.
        circleRecyclerView.setOnCenterItemClickListener(new CircleRecyclerView.OnCenterItemClickListener() {
            @Override
            public void onCenterItemClick(View view) {
                // no-op
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int position = circleRecyclerView.getPosition();
                final AmountSelectionListener listener = getAmountListener();
                final String value = adapter.getValue(position);
                if (listener != null) {
                    try {
                        // Integer.valueOf throws NumberFormatException for non-numeric text and
                        // for null. For example, "12" yields 12, while "12a" lands in the shake
                        // branch.
                        listener.onAmountSelected(Integer.valueOf(value));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        shakeView(circleRecyclerView, 1500L);
                    }
                }
            }
        });

        shakeView(circleRecyclerView, 1500L);
    }

}
