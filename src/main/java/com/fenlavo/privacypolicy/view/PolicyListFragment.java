/*
 * Displays the policy as a title, an HTML body with clickable links and a list of item strings,
 * all from the TermsConfig that the ConsentManager's provider creates. onViewCreated looks up the
 * views, attaches the list adapter and wires both buttons to the host activity, then loads the
 * policy. Taps are forwarded only when the activity implements PolicyListListener.
 */
package com.fenlavo.privacypolicy.view;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import consent.ConsentIds;
import consent.ConsentLayouts;
import app.consent.ConsentManager;

import app.privacy.TermsConfig;

import privacyui.PolicyListAdapter;

import java.util.List;

import media.StringUtils;

public class PolicyListFragment extends Fragment {

    public interface PolicyListListener {

        void onAcceptClick();

        void onDeclineClick();

    }

    public static final String TAG = PolicyListFragment.class.getSimpleName();

    /**
     * Created once per fragment instance, so it outlives a recreated view and is attached again to
     * the new list in onViewCreated.
     */
    private final PolicyListAdapter listAdapter = new PolicyListAdapter();

    private TextView titleView, bodyView;
    private RecyclerView listView;
    private Button acceptButton, declineButton;

    protected PolicyListListener getListListener() {
        // Returns null while detached or when the activity lacks the interface, and both buttons
        // then ignore the tap.
        final FragmentActivity activity = getActivity();
        return (activity instanceof PolicyListListener) ?
                (PolicyListListener) activity : null;
    }

    protected void bindPolicy(TermsConfig provider) {
        titleView.setText(provider.getTitle());
        final List<String> items = provider.getItems();
        listAdapter.setItems(items);
        // LinkMovementMethod makes links in the HTML body respond to taps.
        bodyView.setMovementMethod(LinkMovementMethod.getInstance());
        StringUtils.setHtmlText(bodyView, provider.getBody());
    }

    protected void loadPolicy() {
        bindPolicy(ConsentManager.getInstance().getProvider().createTermsConfig());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ConsentLayouts.fragment_policy_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        titleView = view.findViewById(ConsentIds.policy_title);
        bodyView = view.findViewById(ConsentIds.policy_body);
        listView = view.findViewById(ConsentIds.policy_list);
        acceptButton = view.findViewById(ConsentIds.list_accept_button);
        declineButton = view.findViewById(ConsentIds.list_decline_button);

        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setAdapter(listAdapter);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PolicyListListener listener = getListListener();
                if (listener != null) {
                    listener.onAcceptClick();
                }
            }
        });

        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PolicyListListener listener = getListListener();
                if (listener != null) {
                    listener.onDeclineClick();
                }
            }
        });

        // Runs last because bindPolicy writes into titleView and bodyView, which are only assigned
        // above.
        loadPolicy();
    }

}
