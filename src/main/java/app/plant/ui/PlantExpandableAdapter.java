/*
 * Feeds an animated expandable list whose groups are titled sections of text. The text comes from
 * one plant's information in mode 0 or from the quarantine information in mode 1. The store
 * returns a list of lists whose last entry holds the group titles, and the constructor splits it
 * off so that title i names child list i. getGroupView tracks each group's expanded state to swap
 * two background colours. In mode 0, getRealChildView renders the sources group as clickable
 * links.
 */
package app.plant.ui;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.alarm.PlantDao;
import app.config.AppConfig;
import app.core.ServiceLocator;
import com.lorsalin.Dewdrop.R;
import com.lorsalin.Dewdrop.utils.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.Arrays;

public class PlantExpandableAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    Context context;
    ArrayList<ArrayList<String>> children;
    ArrayList<String> groupTitles;
    ArrayList<String> sources;
    ArrayList<Boolean> expanded;
    int lastGroup;
    int mode;

    /**
     * mode must be 0 or 1. For any other value, children stays null and the loop that fills
     * expanded throws.
     */
    public PlantExpandableAdapter(Context c, PlantDao plantDb, int plantId, int mode) {
        context = c;
        this.mode = mode;
        if (mode == 0) {
            children = plantDb.getPlantInfo(plantId);
            // Taking and then removing the last entry leaves children with exactly one list per
            // title, so group counts and title lookups line up.
            groupTitles = children.get(children.size() - 1);
            children.remove(children.size() - 1);
            sources = new ArrayList<>(Arrays.asList(c.getResources().getStringArray(R.array.plant_info_array)));
        } else if (mode == 1) {
            children = plantDb.getCarantineInfo();
            groupTitles = children.get(children.size() - 1);
            children.remove(children.size() - 1);
        }
        // One flag per group, all collapsed at first.
        expanded = new ArrayList<>();
        for (int i = 0; i < children.size(); i++) expanded.add(false);
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.group_view, null);
        // The flag is refreshed from isExpanded on every bind and then read back to pick colours.
        // An expanded group gets a lite_boloto title on a white row; a collapsed group gets the
        // reverse.
        expanded.set(groupPosition, isExpanded);
        final TextView textView = convertView.findViewById(R.id.textGroup);
        textView.setText(groupTitles.get(groupPosition));
        if (expanded.get(groupPosition)) {
            textView.setBackgroundColor(context.getResources().getColor(R.color.lite_boloto));
            convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else {
            textView.setBackgroundColor(context.getResources().getColor(R.color.white));
            convertView.setBackgroundColor(context.getResources().getColor(R.color.lite_boloto));
        }
        return convertView;
    }

    @Override
    public View getRealChildView(final int groupPosition, final int childPosition, final boolean isLastChild,
                                 View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.child_view, null);
        final TextView textView = convertView.findViewById(R.id.textChild);
        String s = children.get(groupPosition).get(childPosition);
        String topic = groupTitles.get(groupPosition);
        // Child text is turned into links only in mode 0, and only for the group whose title
        // matches the sources string, ignoring case.
        if (mode == 0 && topic.equalsIgnoreCase(context.getResources().getString(R.string.sources)))
            showLinks(s, textView);
        else textView.setText(s);
        return convertView;
    }

    private void showLinks(String s, TextView advInfo) {
        AppConfig appConfig = ServiceLocator.get(AppConfig.class);
        String ss[] = s.replace(" ", "").split(appConfig.getDivider1());
        s = "";
        for (String elem : ss)
            s += "<a href=\"" + (elem.contains("http://") || elem.contains("https://") ? "" : "http://") + elem + "\">" + elem + "</a><br>";
        // Removes the final "<br>", which is four characters long.
        s = s.substring(0, s.length() - 4);
        advInfo.setMovementMethod(LinkMovementMethod.getInstance());
        advInfo.setText(Html.fromHtml(s));
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids repeat across groups, since only the child index is returned.
        return childPosition;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the group's child list, not its title.
        return children.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return children.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Records the last group whose id was asked for.
        lastGroup = groupPosition;
        return groupPosition;
    }
}
