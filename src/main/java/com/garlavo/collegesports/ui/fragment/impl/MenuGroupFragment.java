/*
 * Shows the children of one menu group as a list of item rows and separator rows, and passes taps
 * on rows up to the hosting component. The group comes in as a serialized argument and, once the
 * view exists, goes to the menu data provider, whose callback fills the adapter with the group's
 * children. The host callback and data provider are obtained in onAttach and released in onDetach,
 * so loading and clicks only work between those two calls. setSelection stores one menu and
 * redraws, and the adapter checks each item row by walking that menu's parent chain.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.assist.CommonAdapter;
import com.garlavo.collegesports.assist.getter.MenuDynamicImageGetter;
import com.garlavo.collegesports.assist.getter.MenuDynamicTextGetter;
import com.garlavo.collegesports.dp.CSDataProviderCallback;
import com.garlavo.collegesports.dp.CSDataProviderFactory;
import com.garlavo.collegesports.dp.impl.MenuDP;
import com.garlavo.collegesports.ui.fragment.CSBaseLoadingListFragment;
import com.garlavo.common.util.FragmentUtil;
import com.garlavo.framework.application.data.DynamicImage;
import com.garlavo.framework.application.data.DynamicMenu;
import com.garlavo.framework.ui.dp.DataProviderStatus;
import com.garlavo.media.control.widget.CheckableLinearLayout;

public class MenuGroupFragment extends CSBaseLoadingListFragment<ListView> {
    /**
     * Argument key under which newInstance stores the group and onViewCreated reads it back.
     */
    public static final String EXTRA_MENU_GROUP = "com.garlavo.collegesports.ui.fragment.impl.MenuGroupFragment.intent.extra.MENU_GROUP";

    public interface FragmentCallback {
        public void onMenuSelected(DynamicMenu menu, boolean fromUser);
    }

    /**
     * Compared by reference, not equals, both in setSelection and isSelected.
     */
    private DynamicMenu mSelection;
    private MenuDP mDataProvider;
    private MenuGroupAdapter mAdapter;

    private FragmentCallback mFragmentCallback;
    
    /**
     * Only onPostExecute acts; the pre-execute and error hooks leave the view unchanged, so a
     * failed load keeps whatever is shown.
     */
    private final CSDataProviderCallback<DynamicMenu> mMenuCallback = new CSDataProviderCallback<DynamicMenu>() {

        @Override
        public void onPreExecute(DataProviderStatus status) {
            // Nothing currently
        }

        @Override
        public void onError(DataProviderStatus status) {
            // Nothing currently
        }

        @Override
        public void onPostExecute(DynamicMenu menu, DataProviderStatus status) {
            setContentShown(true);
            if(mAdapter != null){
                // A null menu passes null rows to the adapter instead of calling getChildren on
                // null.
                mAdapter.setData(menu == null ? null : menu.getChildren());
            }
        }
    };

    public static MenuGroupFragment newInstance(DynamicMenu group){
        MenuGroupFragment fragment = new MenuGroupFragment();
        
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_MENU_GROUP, group);
        fragment.setArguments(args);
        
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Both are needed later: the provider in onViewCreated, the host callback in
        // onListItemClick; onDetach clears them again.
        mFragmentCallback = FragmentUtil.getCallback(this, FragmentCallback.class);
        mDataProvider = CSDataProviderFactory.getInstance().createDataProvider(this, MenuDP.class);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mFragmentCallback = null;
        // No null check, so this relies on onAttach having created the provider.
        mDataProvider.destroy();
        mDataProvider = null;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu_group, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initComponent(view);

        Bundle args = getArguments();

        DynamicMenu group = (DynamicMenu) args.getSerializable(EXTRA_MENU_GROUP);
        // Runs after initComponent so the adapter already exists when the callback delivers the
        // children.
        mDataProvider.loadMenu(mMenuCallback, group);
    }

    private void initComponent(View view){
        mAdapter = new MenuGroupAdapter(getActivity());
        setListAdapter(mAdapter);
    }
    
    /**
     * Any non-null row, separators included, is reported to the host with fromUser set to true.
     */
    public void onListItemClick(ListView l, View v, int position, long id){
        if(mAdapter != null){
            DynamicMenu menu = mAdapter.getItem(position);
            
            if(menu != null && mFragmentCallback != null){
                mFragmentCallback.onMenuSelected(menu, true);
            }
        }
    }

    public void setSelection(DynamicMenu selection){
        // Passing the same object again does nothing; passing null clears every check mark on the
        // redraw.
        if(mSelection != selection){
            mSelection = selection;
            if(mAdapter != null){
                mAdapter.notifyDataSetChanged();
            }
        }
    }
    
    private boolean isSelected(DynamicMenu menu){
        DynamicMenu selection = mSelection;
        
        boolean result = false;
        
        // Example: with selection C whose parent is B and grandparent A, rows A, B and C are
        // checked and all others are not.
        while(selection != null){
            // Walk from the selection up through its parents and stop at the first match,
            // so a menu counts as selected when it is the selection or one of its ancestors.
            
            if(selection == menu){
                result = true;
            } else {
                result = false;
            }
            
            if(result){
                break;
            }
            
            selection = selection.getParent();
        }
        
        return result;
    }

    private final class MenuGroupAdapter extends CommonAdapter<DynamicMenu> {

        MenuGroupAdapter(Context context){
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DynamicMenu menu = getItem(position);
            // The type chooses the layout and must agree with getItemViewType, because ListView
            // hands back only recycled views of the same view type.
            DynamicMenu.Type type = menu.getType();

            MenuGroupAdapterHolder holder;
            if(convertView == null){
                holder = new MenuGroupAdapterHolder();
                
                // Separator holders keep view, image and arrow null, so the null checks below skip
                // the check state, image and arrow for them.
                if(type == DynamicMenu.Type.SEPARATOR){
                    convertView = getInflater().inflate(R.layout.item_menu_separator, parent, false);
                    
                    holder.title = (TextView) convertView.findViewById(com.garlavo.android.v7.R.id.title);
                } else {
                    convertView = getInflater().inflate(R.layout.item_menu, parent, false);
                    
                    holder.view = (CheckableLinearLayout) convertView;
                    holder.title = (TextView) convertView.findViewById(com.garlavo.android.v7.R.id.title);
                    holder.image = (ImageView) convertView.findViewById(com.garlavo.android.v7.R.id.image);
                    holder.arrow = convertView.findViewById(R.id.arrow_right);
                }

                convertView.setTag(holder);
            } else {
                holder = (MenuGroupAdapterHolder) convertView.getTag();
            }

            // The stored title passes through the text getter before display.
            holder.title.setText(MenuDynamicTextGetter.getInstance().get(menu.getTitle()));
            if(holder.view != null){
                holder.view.setChecked(isSelected(menu));
            }
            
            if(holder.image != null) {
                DynamicImage image = menu.getPrimaryImage();

                MenuDynamicImageGetter imageGetter =
                        MenuDynamicImageGetter.getInstance(getContext());

                // Runs for every bind, so a recycled row gets the new menu's image rather than
                // keeping the old one.
                imageGetter.load(holder.image, image);
            }
            
            if(holder.arrow != null){
                // The arrow shows whenever children is non-null, even for an empty list.
                holder.arrow.setVisibility(menu.getChildren() == null ? View.GONE : View.VISIBLE);
            }

            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            // Item rows use type 0 and separators type 1; getItemViewType must return values below
            // this count.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            DynamicMenu menu = getItem(position);
            DynamicMenu.Type type = menu.getType();

            if(type == DynamicMenu.Type.SEPARATOR){
                return 1;
            } else {
                return 0;
            }
        }
    }
    
    /**
     * Holds one row's child views so getView avoids repeated findViewById calls on recycled rows.
     */
    private static final class MenuGroupAdapterHolder {
        CheckableLinearLayout view;
        TextView title;
        ImageView image;
        View arrow;
    }
}
