/*
 * Shows the terms text inside an HTML template string resource, with clickable links. Accept and
 * decline taps go to the host activity when it implements PolicyActionListener. The text comes
 * from the TermsConfig that the ConsentManager's provider creates, and it is loaded after the
 * buttons are wired.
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

import consent.ConsentIds;
import consent.ConsentLayouts;
import app.consent.ConsentManager;
import consent.ConsentStrings;

import media.StringUtils;

public class PolicyTextFragment extends Fragment {

    public interface PolicyActionListener {

        void onAccept();

        void onDecline();

    }

    public static final String TAG = PolicyTextFragment.class.getSimpleName();

    private TextView textView;

    protected PolicyActionListener getPolicyListener() {
        // Returns null while detached or when the activity lacks the interface, which makes both
        // buttons no-ops.
        final FragmentActivity activity = getActivity();
        return (activity instanceof PolicyActionListener) ?
                (PolicyActionListener) activity : null;
    }

    protected void setPolicyText(String text) {
        // Does nothing until onViewCreated has found the text view.
        if (textView != null) {
            final String template = getString(ConsentStrings.policy_text_template);
            // String.replace substitutes every occurrence of the placeholder: the template "See
            // pp_value." with the text "terms" becomes "See terms.".
            final String html = template.replace("pp_value", text);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            StringUtils.setHtmlText(textView, html);
        }
    }

    protected void loadPolicyText() {
        setPolicyText(ConsentManager.getInstance().getProvider().createTermsConfig().getTermsText());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ConsentLayouts.fragment_policy_text, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textView = view.findViewById(ConsentIds.policy_text);
        final Button acceptButton = view.findViewById(ConsentIds.accept_button);
        final Button declineButton = view.findViewById(ConsentIds.decline_button);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PolicyActionListener listener = getPolicyListener();
                if (listener != null) {
                    listener.onAccept();
                }
            }
        });

        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PolicyActionListener listener = getPolicyListener();
                if (listener != null) {
                    listener.onDecline();
                }
            }
        });

        // Called after textView is assigned, since setPolicyText would otherwise skip the update.
        loadPolicyText();
    }

}
