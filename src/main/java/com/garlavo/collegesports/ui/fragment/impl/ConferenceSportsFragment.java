/*
 * Shows each OEM as a group in an expandable list, with that OEM's sports as its children, and
 * keeps track of one selected sport. onCreateView loads the OEMs and sports from their managers
 * and buckets the sports by OEM id into OEMSportMap. It then applies the stored current sport as
 * the first selection and attaches ConferenceSportAdapter, which reads mOems and OEMSportMap for
 * every count and row. A tap on a child goes through onSportSelected, which saves the choice,
 * tells the host FragmentCallback and updates mSelection so that rebinding moves the checked mark.
 * Expanding a group collapses every other group.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.application.manager.impl.OemsManager;
import com.garlavo.collegesports.application.manager.impl.SchoolsManager;
import com.garlavo.collegesports.application.manager.impl.SportsManager;
import com.garlavo.collegesports.bean.OEMS;
import com.garlavo.collegesports.bean.Sports;
import com.garlavo.collegesports.ui.fragment.CSBaseFragment;
import com.garlavo.common.util.FragmentUtil;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.media.control.widget.CheckableLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConferenceSportsFragment extends CSBaseFragment {

    /**
     * Host callback, resolved in onAttach and cleared in onDetach, so every notification first
     * checks it for null.
     */
    private FragmentCallback mFragmentCallback;
    /**
     * The selected sport. isSelected compares it by reference, so a row is checked only when it
     * holds this exact object from OEMSportMap.
     */
    private Sports.Sport mSelection;
    private ExpandableListView expandableListView;
    private List<OEMS.OEM> mOems;
    /**
     * Inflater kept from onCreateView so the adapter can inflate rows after that call has
     * returned.
     */
    private LayoutInflater tempinflater;
    private ConferenceSportAdapter adapter;
    /**
     * Sports grouped by OEM id, each list in the order getSports returned them. An OEM with no
     * sports has no entry here.
     */
    private Map<String, List<Sports.Sport>> OEMSportMap;
    List<Sports.Sport> sports;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mFragmentCallback = FragmentUtil.getCallback(this, FragmentCallback.class);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mFragmentCallback = null;
    }

    public Sports.Sport getSelection() {
        return mSelection;
    }

    private boolean isSelected(Sports.Sport sport) {
        // Reference equality: a Sport with the same content but a different instance counts as not
        // selected.
        return sport == mSelection;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tempinflater = inflater;
        View view = inflater.inflate(R.layout.fragment_next_page, container, false);
        mOems = OemsManager.getDefault().getOems();
        sports = SportsManager.getDefault().getSports();
        // Rebuilt each time the view is created, so it reflects the managers' lists at that
        // moment.
        OEMSportMap = new HashMap<String, List<Sports.Sport>>();
        for (Sports.Sport s : sports) {
            String key = s.getOemId();
            // The bucket is created the first time an OEM id appears. For sports with OEM ids A,
            // B, A in that order, A maps to the first and third sport and B to the second.
            List<Sports.Sport> sList = OEMSportMap.get(key);
            if (sList == null) {
                sList = new ArrayList<Sports.Sport>();
                OEMSportMap.put(key, sList);
            }
            sList.add(s);
        }
        expandableListView = (ExpandableListView) view.findViewById(R.id.list);
        expandableListView.setGroupIndicator(null);
        // The stored current sport is applied before the adapter exists, with user false so the
        // host can tell it apart from a tap. mSelection is still null here, so changed is true for
        // any non-null sport.
        onSportSelected(SportsManager.getDefault().findCurrentSport(), false);
       adapter = new ConferenceSportAdapter();
        expandableListView.setAdapter(adapter);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if (adapter != null) {
                    Sports.Sport sport = (Sports.Sport) adapter.getChild(groupPosition, childPosition);
                    if (sport != null) {
                        onSportSelected(sport, true);
                        // Rebinding the visible rows makes getChildView recompute each checked
                        // state, moving the mark from the old selection to the new one.
                        adapter.notifyDataSetChanged();
                    }
                }
                return false;
            }
        });
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // keep only one group expanded at a time
                for (int i = 0; i < mOems.size(); i++) {
                    if (groupPosition != i) {
                        expandableListView.collapseGroup(i);
                    }
                }
            }
        });

        return view;
    }

    private void onSportSelected(Sports.Sport sport, boolean user) {
        // The sport id and its OEM id are saved first. The callback then fires with changed
        // computed against the previous mSelection, and only after that is mSelection replaced;
        // assigning it earlier would make changed always false. For example, tapping the already
        // selected sport again reports changed false.
        SportsManager.getDefault().setCurrentSport(sport.getId());
        ConfigurationManager.NLConfigurations.putCustomParam("oemId", sport.getOemId());
        if (mFragmentCallback != null) {
            mFragmentCallback.onSportSelected(sport, mSelection != sport, user);
        }
        mSelection = sport;
    }

    /**
     * Holds no state of its own: group positions index mOems, and child positions index the
     * OEMSportMap list for that group's OEM id.
     */
    private final class ConferenceSportAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return mOems.size();
        }

        @Override
        public OEMS.OEM getGroup(int groupPosition) {
            return mOems.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            String oemId = mOems.get(groupPosition).getOemId();
            List<Sports.Sport> sList = OEMSportMap.get(oemId);
            // An OEM whose id has no sports reports zero children instead of failing.
            return sList != null ? sList.size() : 0;
        }

        @Override
        public Sports.Sport getChild(int groupPosition, int childPosition) {
            String oemId = mOems.get(groupPosition).getOemId();
            List<Sports.Sport> sList = OEMSportMap.get(oemId);
            Sports.Sport sport = sList.get(childPosition);
            return sport;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {
            ViewHolder holder;
            // Group rows reuse convertView and keep their child views in a ViewHolder tag, so
            // findViewById runs only when a row is inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = tempinflater.inflate(
                        R.layout.bbs_category_expandable_group_list_item, null);
                holder.schoolImage = (ImageView) convertView.findViewById(R.id.school_image);
                holder.fourmText = (TextView) convertView.findViewById(R.id.school_title);
                holder.schoolIndicator = (ImageView) convertView
                        .findViewById(R.id.school_indicator);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.fourmText.setText(getGroup(groupPosition).getOemName());

            // The small logo URL is built from the group's school id and OEM name, and fetchImage
            // loads it into the school image.
            String url = SchoolsManager.getDefault()
                    .getSchoolLogo(getGroup(groupPosition).getSchoolId(), getGroup(groupPosition).getOemName(),
                            SchoolsManager.LogoSize.SMALL);
            fetchImage(url, holder.schoolImage);

            if (isExpanded) {
                holder.schoolIndicator.setBackgroundResource(R.drawable.app_down_right);
            } else {
                holder.schoolIndicator.setBackgroundResource(R.drawable.app_down_right);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            Sports.Sport sport = getChild(groupPosition, childPosition);
            SportsAdapterHolder holder;
            if (convertView == null) {
                holder = new SportsAdapterHolder();
                convertView = tempinflater.inflate(R.layout.item_sport, parent, false);
                // The root of item_sport is cast to CheckableLinearLayout, so that layout's root
                // must be one. Title and image are looked up with ids from a separate R class.
                holder.view = (CheckableLinearLayout) convertView;
                holder.title = (TextView) convertView.findViewById(com.garlavo.android.v7.R.id.title);
                holder.image = (ImageView) convertView.findViewById(com.garlavo.android.v7.R.id.image);
                convertView.setTag(holder);
            } else {
                holder = (SportsAdapterHolder) convertView.getTag();
            }

            holder.title.setText(sport.getName());
            if (holder.view != null) {
                // The checked state is set on every bind, not only when the row is inflated,
                // because a recycled row may still show a previous sport's state.
                holder.view.setChecked(isSelected(sport));
            }
            if (holder.image != null) {
                holder.image.setImageResource(SportsManager.getDefault().getIcon(sport));
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    class ViewHolder {

        TextView fourmText;

        ImageView schoolImage;

        ImageView schoolIndicator;
    }

    private static final class SportsAdapterHolder {

        CheckableLinearLayout view;

        TextView title;

        ImageView image;
    }

    public interface FragmentCallback {

        /**
         * changed is true when the sport differs by reference from the previous selection. user is
         * true for taps and false for the first selection made in onCreateView.
         */
        void onSportSelected(Sports.Sport sport, boolean changed, boolean user);
    }
}
