/*
 * Feeds an expandable list from a list of group titles and a map from each title to its child
 * ItemDetail rows. A group position indexes listDataHeader, and the title found there is the key
 * into listDataChild, so the child count, child lookup and child view all resolve a child through
 * that two-step lookup. Group rows show the title, and child rows show ticket id, name and photo
 * count. The adapter uses the caller's list and map directly, so every header needs an entry in
 * the map.
 */
package library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import obtabex.com.uploadimageOffline.R;

/**
 * Projects as groups, each with its tickets (ticket id and photo count) as children.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> listDataHeader;
    private HashMap<String, List<ItemDetail>> listDataChild;

    public ExpandableListAdapter(Context context, List<String> listDataHeader,
                                 HashMap<String, List<ItemDetail>> listDataChild) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A title with no entry in listDataChild makes get return null here, so each header must
        // be mapped, even if only to an empty list.
        return listDataChild.get(listDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Ids are plain positions and change when the data does, which is why the ids are reported as
     * not stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row passed in by the list is reused, and list_group is inflated only when
        // none is given.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.list_group, parent, false);
        ((TextView) convertView.findViewById(R.id.lblListHeader)).setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
        // The count is a String, so setText shows it as text; an int there would be read as a
        // resource id instead.
        ItemDetail detail = (ItemDetail) getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.lblListItem)).setText(detail.getTicketid() + "  " + detail.getName());
        ((TextView) convertView.findViewById(R.id.lblListCount)).setText(detail.getCount());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are selectable so the list's child-click listener fires for them.
        return true;
    }
}
