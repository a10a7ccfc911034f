package com.orange.d4m.edo.about;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.RippleDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.logging.Logger;

/**
 * This fragment is used to displays the current menu and inform the
 * ESSContainerFragment of current menu choice
 */
public class ESSMenuFragment extends Fragment {

	/** The type of the implemented interface. **/
	public interface MenuFragmentListener {

		/**
		 * This callback is called when fragment is created Useful to update the correct view
		 * @return int : the selected menu index
		 */
		public int onMenuFragmentCreated();

		/**
		 * Called when a menu element is clicked
		 * 
		 * @param menuId
		 *            The id of the menu element selected
		 */
		public void onMenuItemSelected(final int menuId);

		/**
		 * Set by the container fragment
		 * 
		 * @return boolean: true if menu and page are displayed on side, false
		 *         otherwise
		 */
		public boolean isMultiPanelDisplay();

		/**
		 * Return the current menu
		 * 
		 * @return The current menu
		 */
		public ESSAboutMenu getMenu();
	}

	private MenuFragmentListener listener;

	private int selectedItem;

	/** Internal reference to list adapter. **/
	private MenuItemArrayAdapter menuAdapter;

	/**
	 * -1 means no row is pressed, so only the first ACTION_DOWN of a gesture records a row. The
	 * adapter keeps its own pressedItem, which alone drives the pressed background in getView.
	 */
	private int pressedItem = -1;

	private Logger logger = Logger.getLogger(ESSMenuFragment.class.getName());
	private View currentViewTouched = null;

	private Context mContext;
	private ESSAboutMenu menu;
	private LayoutInflater localInflater;
	

	/**
	 * Empty constructor to provide Android Framework a way to instanciate the
	 * fragment Do nothing
	 */
	public ESSMenuFragment() {
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		mContext = getActivity().getApplicationContext();
		menu = ESSAboutMenu.getInstance(mContext);
		ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(mContext, menu.getTheme());
        // clone the inflater using the ContextThemeWrapper
        localInflater = inflater.cloneInContext(contextThemeWrapper);
		return localInflater.inflate(R.layout.menufragment, container, false);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// set the application name
		if (menu.getAppName().length() > 0) {
			TextView applicationName = (TextView) getActivity().findViewById(R.id.about_menufragment_appframe_appname);
			applicationName.setText(menu.getAppName());
		}
		TextView applicationVersion = (TextView) getActivity().findViewById(
				R.id.about_menufragment_appframe_appversion);
		// If the package is not found, the version text stays as in the layout; a non-empty
		// version from the menu then overrides it.
		try {
			applicationVersion.setText(getActivity().getResources().getText(R.string.About_version)
					+ getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			logger.warning(e.getMessage());
		}
		// if application version is overriden by developer
		if (menu.getAppVersion().length() > 0) {
			applicationVersion.setText(getActivity().getResources().getText(R.string.About_version)
					+ menu.getAppVersion());
		}

		List<String> list = listener.getMenu().getMenuLabelsList();
		// The adapter is not attached to a list; it only builds the row views that addItemToList
		// puts into the LinearLayout.
		menuAdapter = new MenuItemArrayAdapter(mContext, R.layout.menuitem,
				R.id.menu_item_text, list);
		addItemToList(list);
		
		// Check if the menu is displayed into another fragment
		if (listener.isMultiPanelDisplay()) {
			getActivity().findViewById(R.id.about_menufragment_verticaldivider).setVisibility(View.VISIBLE);
		}
	}

	public void setSelectedIndex(final int idx) {
		this.selectedItem = idx;
	}
	

	/**
	 * Change is the menu list (for example when locale change)
	 * 
	 * @param menuLabelsList
	 */
	public void resetItemsList(final List<String> menuLabelsList) {
		// Calls made before onActivityCreated are ignored, since the adapter does not exist yet.
		if (menuAdapter != null) {
			menuAdapter.setList(menuLabelsList);
		}
	}

	private final class MenuItemArrayAdapter extends
			ArrayAdapter<String> {

		private List<String> list;

		private int pressedItem = -1;

		private MenuItemArrayAdapter(final Context context, final int resource, final int textViewResourceId,
				final List<String> objects) {
			super(context, resource, textViewResourceId, objects);
			this.list = objects;
		}

		public void setPressedItem(final int i) {
			pressedItem = i;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			// A new row is always inflated and convertView is ignored; addItemToList passes null
			// anyway.
			View rowView = localInflater.inflate(R.layout.menuitem, parent, false);
			TextView itemLabel = (TextView) rowView
					.findViewById(R.id.menu_item_text);
			itemLabel.setText(list.get(position));
			String button = getString(R.string.About_button);
			itemLabel.setContentDescription(button + " " + list.get(position));

			// Update ressource if item is pressed
			if (pressedItem == position) {
				rowView.setBackgroundResource(R.drawable.about_list_pressed_light);
			}
			else{
				rowView.setBackgroundResource(0);
			}

			// The selection highlight is drawn only in two-panel mode, and then replaces any
			// pressed background.
			if (listener.isMultiPanelDisplay()) {
				// Update ressource if item is selected
				if (position == selectedItem) {
					rowView.setSelected(true);
					rowView.setBackgroundResource(R.drawable.about_list_focused);
				}
				else{
					rowView.setSelected(false);
				}
			}else{
				// Reset all selected ressources
				rowView.setSelected(false);
			}

			return rowView;
		}

		/**
		 * Every data change rebuilds the LinearLayout rows, since no list view observes this
		 * adapter.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			addItemToList(list);
		}

		/**
		 * Returns the list of menu labels
		 */
		public List<String> getList() {
			return list;
		}

		/**
		 * Sets the list
		 * 
		 * @param newList
		 */
		public void setList(final List<String> newList) {
			this.list = newList;
			notifyDataSetChanged();
		}
	}

	@SuppressWarnings("deprecation")
	private void addItemToList(final List<String> list) {
		if (list != null) {
			LinearLayout linearList = (LinearLayout) getActivity().findViewById(
					R.id.about_menufragment_layoutlist);
			if (linearList != null && linearList.getChildCount() > 0) {
				// Existing rows are removed before re-adding, so rows are not duplicated.
				linearList.removeAllViewsInLayout();
			}
			for (int i = 0; i < list.size(); i++) {
				// Outer item view
				View rv = menuAdapter.getView(i, null, linearList);
				rv.setTag(i);
				// Clicks on the outer item are ignored
				rv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View iv) {
						//do nothing
					}
				});

				// Item inside a selector which responds to click
				RelativeLayout innerView = (RelativeLayout) rv.findViewById(R.id.innerMenuItem);

				innerView.setTag(i);
				innerView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						updateSelectedList(v);
					}
				});
				
				innerView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(final View v, final MotionEvent event) {
						boolean toInterceptAction = false;
						// If currentViewTouched is not null and the associated view tag is different
						// from the view which fired the current event : set toInterceptAction to true
						if (currentViewTouched != null && v.getTag() != currentViewTouched.getTag()){
							toInterceptAction = true;
						}
						else{
							currentViewTouched = v;	
						
							if (event.getAction() == MotionEvent.ACTION_DOWN && pressedItem == -1) {
								try {
									pressedItem = (Integer) v.getTag();	
								} catch (Exception e) {
									pressedItem = -1;
								}
								
								// RippleDrawable is looked up by name; a failed cast of the
								// background is only logged.
								boolean lollipop = true;
								try {
									  Class.forName("android.graphics.drawable.RippleDrawable");
								  } catch(ClassNotFoundException e) {
									  lollipop = false;
								  }
								if (lollipop){
									try{
										RippleDrawable rd = (RippleDrawable) v.getBackground();
										
										if(rd instanceof RippleDrawable){								
											rd.setHotspot(event.getX(), event.getY());
											rd.setVisible(true, true);
										}
									}catch( Exception e){
										logger.warning(e.getMessage());
									}
								}
								v.setPressed(true);
							}
							else if (event.getAction() == MotionEvent.ACTION_UP){
								Rect rect = new Rect();
								v.getGlobalVisibleRect(rect);
								
								v.setPressed(false);
								// Only when finger is still inside picture,
								// we want to call onClick() event
								
								if (event.getRawY() >= rect.top && event.getRawY() <= rect.bottom){
									updateSelectedList(v);
								}
								pressedItem = -1;
								currentViewTouched = null;
							}
							else if (event.getAction() == MotionEvent.ACTION_CANCEL){
								// A cancelled gesture clears the pressed state without selecting
								// anything.
								pressedItem = -1;
								currentViewTouched = null;
							}
						}
						return toInterceptAction;
					}});
				
				if (linearList != null) {
					linearList.addView(rv);
				}
			}
			if (linearList != null) {
				linearList.invalidate();	
			}
		}
	}
	
	private void updateSelectedList(final View v) {
		
	    try{
	    	selectedItem = ((Integer)v.getTag()).intValue();
	    }catch(Exception e){
	    	selectedItem = -1;
	    }
		
		// Rows are redrawn with the new highlight before the container is notified.
		menuAdapter.notifyDataSetChanged();
		listener.onMenuItemSelected(((Integer) v.getTag()).intValue());
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);

		// This makes sure that the parent fragment has implemented
		// the listener interface. If not, it throws an exception
		Fragment parentFragment = getParentFragment();
		// The listener must be the parent fragment, so this fragment has to be added through the
		// container's child fragment manager.
		if (!(parentFragment instanceof MenuFragmentListener)) {
			throw new ClassCastException(activity.toString() + " must implement MenuFragment.menuFragmentListener");
		}
		this.listener = (MenuFragmentListener) parentFragment;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.listener = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
