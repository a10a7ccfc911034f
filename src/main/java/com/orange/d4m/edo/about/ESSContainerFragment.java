package com.orange.d4m.edo.about;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orange.d4m.edo.about.ESSAboutMenu.DisplayModeValue;

import java.util.List;

/**
 * This fragment is the Container for the WebViewFragment Recreate the menu and/or about page after a
 * rotation, put into back stack all the sub-fragments set the correct orientation according to
 * about options Listen from different callback from ESSMenuFragment and from the implementing
 * activity, and forward them to the implementing fragment
 */
public class ESSContainerFragment extends Fragment implements ESSMenuFragment.MenuFragmentListener, 
		ESSWebViewFragment.WebViewFragmentListener {

	/** The type of the implemented interface. **/
	public interface ContainerFragmentListener {
		
		/**
		 * Return URL clicked by user on webView
		 * 
		 * @param url
		 *            The URL clicked
		 */
		void linkClicked(String url);
		/**
		 * Notify the implementing activity that a new page is displayed
		 * 
		 * @param pageLabel
		 *            The title of the page now displayed
		 */
		void onPageChange(String pageLabel);

		/**
		 * Notify the implementing activity that the improvement proposal button
		 * has been changed
		 * 
		 * @param isActivated
		 *            True if activated, false otherwise
		 */
		void onSwitchButtonClicked(boolean isActivated);
	}

	/** Internal reference to current Menu. **/
	private ESSAboutMenu menu = null;

	private int menuIndex;

	private int savedMenuIndex;

	/**
	 * True only while the menu and the second web view are shown side by side.
	 */
	private boolean multiPanel = false;

	private ESSMenuFragment fragMenu = null;
	private ESSWebViewFragment fragWebFirst = null;
	private ESSWebViewFragment fragWebSecond = null;
	private FragmentManager fragmentMgr;

	private ContainerFragmentListener fragmentListener = null;
	/**
	 * Mirrors the "first_launch" preference: true shows the menu, false shows the page in
	 * single-panel layouts.
	 */
	private boolean firstLaunch;
	private boolean ameliorationInitialValue = false;
	private int themeId;
	private DisplayModeValue displayMode;

	/**
	 * The constructor must be implemented to provide the Android Framework a
	 * way to recreate the fragment, also called after screen rotation
	 */
	public ESSContainerFragment() {
	}

	/**
	 * This constructor can be called to create the Container fragment from
	 * other fragments
	 * 
	 * @param ctx
	 *            The context
	 * @param listener
	 *            The fragment listener
	 * @param theme
	 *            The theme id
	 * @param pageMode
	 *            The display mode of the About pages
	 */
	public ESSContainerFragment(final Context ctx, final ContainerFragmentListener listener,
			final int theme, final DisplayModeValue pageMode) {
		this.menu = ESSAboutMenu.newInstance(ctx, listener, theme, pageMode);
		this.themeId = theme;
		this.fragmentListener = listener;
		this.displayMode = pageMode;
	}

	/**
	 * @see android.support.v4.app.Fragment#onInflate(android.app.Activity,
	 *      android.util.AttributeSet, android.os.Bundle)
	 */
	@Override
	public void onInflate(final Activity activity, final AttributeSet attrs, final Bundle savedInstanceState) {
		// Gets the information declared into the xml layout where the
		// containerfragment is inflated (theme and display mode)
		TypedArray a = activity.getApplicationContext().obtainStyledAttributes(attrs, R.styleable.AboutCustomAttributes);
		// Only the display mode is read from the XML attributes; the theme is always the light
		// one. A missing attribute gives index 0.
		this.themeId = R.style.AboutTheme_Light;
		int displayModeIdx = a.getInt(R.styleable.AboutCustomAttributes_AboutDisplayMode, 0);
		this.displayMode = DisplayModeValue.fromId(displayModeIdx);
		a.recycle();
		this.menu = ESSAboutMenu.getInstance(activity.getApplicationContext(), themeId);
		this.menu.setDisplayMode(displayMode);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// The theme comes from the shared ESSAboutMenu instance, so inflation follows the theme
		// stored there, not the field.
		themeId = ESSAboutMenu.getInstance(getActivity().getApplicationContext()).getTheme();
		ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity().getApplicationContext(), themeId);
        // clone the inflater using the ContextThemeWrapper
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
        return localInflater.inflate(R.layout.containerfragment, container, false);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// After re-creation through the no-arg constructor, every field is empty, so menu, display
		// mode and listener are read back from the shared instance.
		menu = ESSAboutMenu.getInstance(getActivity().getApplicationContext());
		displayMode = menu.getDisplayMode();
		int defaultMenuIndex = menu.getMenuDefaultPageIndex();
		if (this.fragmentListener == null) {
			this.fragmentListener = menu.getListener();
		}
		// Defaults to true when the preference was never written.
		firstLaunch = menu.getPreferences().getBoolean("first_launch", true);
		if (savedInstanceState != null) {
			// Without saved state this stays 0.
			savedMenuIndex = savedInstanceState.getInt("saved_menu_index");
		}
		if (firstLaunch) {
			menuIndex = defaultMenuIndex;
		} else {
			menuIndex = savedMenuIndex;
		}

		// Fixed modes lock the activity orientation; other modes leave it to the device.
		if (displayMode == DisplayModeValue.PORTRAIT) {
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (displayMode == DisplayModeValue.LANDSCAPE) {
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}

		// The fragment fields must be refreshed from the child manager before
		// setFragmentsOnCreate, so fragments the framework restored after a rotation are reused or
		// replaced rather than added a second time.
		fragmentMgr = getChildFragmentManager();
		FragmentTransaction transaction = this.fragmentMgr.beginTransaction();
		// Initialize the differents fragments
		getAllFragments(fragmentMgr);

		// Restore the correct layout according to screen size
		setFragmentsOnCreate(transaction);
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("saved_menu_index", menuIndex);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		// Reset the menu instance and refresh the menu labels
		menu.deleteInstance(getActivity().getApplicationContext());
		// No menu fragment is held while a single-panel page is restored; a new one reads the labels.
		if (fragMenu != null) {
			fragMenu.resetItemsList(menu.getMenuLabelsList());
		}
		
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onMenuItemSelected(final int menuIdx) {
		// Save the selected menu
		this.menuIndex = menuIdx;
		menu.getPreferences().edit().putInt("menuIndex", menuIdx).commit();
		
		View view1 = getActivity().findViewById(
				R.id.container_landscape_fragment1);
		View view2 = getActivity().findViewById(
				R.id.container_landscape_fragment2);

		// isShown on the second container tells the two layouts apart. In two-panel mode the page
		// is loaded in place. In single-panel mode the web view replaces the menu and goes on the
		// back stack.
		if (fragWebSecond != null && view2.isShown()) {
			// web fragment url change from here
			fragWebSecond.loadUrl(menu.getMenuItemPageUrl(menuIndex));
			if (this.fragmentListener != null) {
				fragmentListener.onPageChange(menu.getMenuItemPageLabel(menuIndex));
			}
		} else if (fragMenu != null && view1.isShown()) {
			if (fragWebFirst == null) {
				fragWebFirst = new ESSWebViewFragment();
				fragWebFirst.setLinkClickListener(fragmentListener);
			}
			fragmentMgr = getChildFragmentManager();
			FragmentTransaction transaction = fragmentMgr.beginTransaction();
			transaction.replace(R.id.container_landscape_fragment1,
					fragWebFirst);
			// Add the WebView fragment to back stack
			transaction.addToBackStack(null);
			transaction.commit();
			// Once a page was opened in single-panel mode, the next re-creation restores the page
			// instead of the menu.
			menu.getPreferences().edit().putBoolean("first_launch", false).commit();
		}
	}

	@Override
	public int onMenuFragmentCreated() {
		return menuIndex;
	}

	@Override
	public boolean isMultiPanelDisplay() {
		return multiPanel;
	}

	@Override
	public ESSAboutMenu getMenu() {
		return menu;
	}

	@Override
	public int onWebviewFragmentCreated() {
		// Called by the web view fragment when it is created; updates the title to the selected
		// page.
		if (this.fragmentListener != null) {
			this.fragmentListener.onPageChange(menu.getMenuItemPageLabel(menuIndex));
		}

		return menuIndex;
	}

	/**
	 * Call this method into implementing fragment/Activity's onBackPressed to
	 * get the correct layout
	 */
	public boolean onBackPressed() {
		return setFragmentsOnBackKey();
	}

	/**
	 * Set the listener in this fragment Also set the listener to the
	 * ESSAboutMenu instance (=> application wide)
	 * 
	 * @param listener
	 */
	public void setListener(final Context context, final ContainerFragmentListener listener) {
		this.fragmentListener = listener;
		// Stored in the shared instance so a container re-created by the framework picks it up in
		// onActivityCreated.
		ESSAboutMenu.getInstance(context).setListener(listener);
	}

	/**
	 * Set the Display Mode to the ESSAboutMenu instance (=> application wide)
	 * 
	 * @param modeValue
	 *            : current display mode
	 */
	public void setDisplayMode(final Context context, final DisplayModeValue modeValue) {
		this.displayMode = modeValue;
		// Read back from the shared instance in onActivityCreated.
		ESSAboutMenu.getInstance(context).setDisplayMode(modeValue);
	}

	/**
	 * Sets the switch initial value NB: if the setting is already stored, it
	 * has no effect
	 * 
	 * @param initialValue
	 */
	public void setInitialAmeliorationProgramValue(final boolean initialValue) {
		this.ameliorationInitialValue = initialValue;
		
		// Set default preferences, only the first time this method is called
		SharedPreferences settings = getActivity().getSharedPreferences(
				getResources().getString(R.string.About_preferences_name),
				Context.MODE_PRIVATE);
		// Writes only when the key is absent, so a value already stored is never overwritten.
		// Needs the fragment attached, since it uses getActivity and getResources.
		if (!settings.contains(getResources().getString(R.string.About_improvement_setting))) {
			settings.edit().putBoolean(getResources().getString(R.string.About_improvement_setting),
					this.ameliorationInitialValue).apply(); 
		}
	}

	private void setFragmentsOnCreate(final FragmentTransaction fragTransac) {

		// The index comes from the "menuIndex" preference written in onMenuItemSelected, not from
		// the saved instance state, and is 0 when nothing was ever selected. It replaces the value
		// chosen in onActivityCreated.
		menuIndex = menu.getPreferences().getInt("menuIndex", 0);
		// Single panel that always starts on the menu, whatever first_launch holds.
		if (this.displayMode == DisplayModeValue.PORTRAIT) { // display only menu
			getActivity().findViewById(R.id.container_landscape_fragment1).setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.container_landscape_fragment2).setVisibility(View.GONE);

			setFragMenu(fragTransac);
			// Add the Menu fragment to back stack
			fragTransac.addToBackStack(null);
			fragTransac.commit();
			multiPanel = false;

			// Change back actionbar title
			if (this.fragmentListener != null) {
				this.fragmentListener.onPageChange(getResources().getString(R.string.About_actionbar_about_label));
			}
		} else if (this.displayMode == DisplayModeValue.LANDSCAPE) {
			// Specific layout for tablet: menu and webView shown at the same
			// time
			getActivity().findViewById(R.id.container_landscape_fragment1).setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.container_landscape_fragment2).setVisibility(View.VISIBLE);

			// Replace correct fragments menu / webView
			if (fragMenu == null) {
				fragMenu = new ESSMenuFragment();
				fragTransac.add(R.id.container_landscape_fragment1, fragMenu);
				fragMenu.setSelectedIndex(menuIndex);
			}
			if (fragWebSecond == null) {
				fragWebSecond = new ESSWebViewFragment();
				// Pass listener because callback is here in onLinkClicked()!
				fragWebSecond.setLinkClickListener(fragmentListener);
				fragTransac.add(R.id.container_landscape_fragment2, fragWebSecond);
			}

			// Add the Container fragment to backstack during device rotation
			fragTransac.addToBackStack(null);
			fragTransac.commit();

			multiPanel = true;

			// Change actionbar title
			if (this.fragmentListener != null) {
				this.fragmentListener.onPageChange(menu.getMenuItemPageLabel(menuIndex));
			}
		} else if (displayMode == DisplayModeValue.SWITCH_SMARTPHONE) {
			getActivity().findViewById(R.id.container_landscape_fragment1).setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.container_landscape_fragment2).setVisibility(View.GONE);

			// set the previous page (menu or webview)
			if (!firstLaunch) {
				setFragWebFirst(fragTransac);
				// Add the WebView fragment to back stack
				fragTransac.addToBackStack(null);
				fragTransac.commit();
				// Change actionbar title
				if (this.fragmentListener != null) {
					this.fragmentListener.onPageChange(menu.getMenuItemPageLabel(menuIndex));
				}
			} else {
				setFragMenu(fragTransac);
				// Add the Menu fragment to back stack
				fragTransac.addToBackStack(null);
				fragTransac.commit();
				// Change back actionbar title
				if (this.fragmentListener != null) {
					this.fragmentListener.onPageChange(getResources().getString(R.string.About_actionbar_about_label));
				}
			}
			multiPanel = false;
		} else {
			// Other display modes: layout follows the current orientation
			int ot = getResources().getConfiguration().orientation;
			switch (ot) {
			
			case Configuration.ORIENTATION_LANDSCAPE:
				// Specific layout for tablet: menu and webView shown at the same
				// time
				if (this.fragmentListener != null) {
					this.fragmentListener.onPageChange(getResources().getString(R.string.About_actionbar_about_label));
				}

				setFragMenu(fragTransac);
				if (fragWebSecond == null) {
					fragWebSecond = new ESSWebViewFragment();
					// Pass listener because callback is here in onLinkClicked()!
					fragWebSecond.setLinkClickListener(fragmentListener);
					fragTransac.add(R.id.container_landscape_fragment2, fragWebSecond);
				}else{
					// An existing second web view is removed and re-added in the same transaction,
					// so it is attached again to container 2.
					fragTransac.remove(fragWebSecond);
					fragTransac.add(R.id.container_landscape_fragment2, fragWebSecond);
				}

				// Add the container fragment to back stack
				fragTransac.addToBackStack(null);
				fragTransac.commit();
				// First launch does not matter anymore!
				menu.getPreferences().edit().putBoolean("first_launch", false).commit();
				firstLaunch = false;
				
				multiPanel = true;
				getActivity().findViewById(R.id.container_landscape_fragment1).setVisibility(View.VISIBLE);
				getActivity().findViewById(R.id.container_landscape_fragment2).setVisibility(View.VISIBLE);
				
				// Change actionbar title
				if (this.fragmentListener != null) {
					this.fragmentListener.onPageChange(menu.getMenuItemPageLabel(menuIndex));
				}
				break;
			case Configuration.ORIENTATION_PORTRAIT:

				if (!firstLaunch) {
					getActivity().findViewById(R.id.container_landscape_fragment1).setVisibility(View.VISIBLE);
					getActivity().findViewById(R.id.container_landscape_fragment2).setVisibility(View.GONE);

					setFragWebFirst(fragTransac);
					// Add the WebView fragment to back stack
					fragTransac.addToBackStack(null);
					fragTransac.commit();
					// Change actionbar title
					if (this.fragmentListener != null) {
						this.fragmentListener.onPageChange(menu.getMenuItemPageLabel(menuIndex));
					}
				} else {
					getActivity().findViewById(R.id.container_landscape_fragment1).setVisibility(View.VISIBLE);
					getActivity().findViewById(R.id.container_landscape_fragment2).setVisibility(View.GONE);

					setFragMenu(fragTransac);
					// Add the Menu fragment to back stack
					fragTransac.addToBackStack(null);
					fragTransac.commit();
					// Change back actionbar title
					if (this.fragmentListener != null) {
						this.fragmentListener.onPageChange(getResources().getString(R.string.About_actionbar_about_label));
					}
				}
				
				multiPanel = false;
				break;
			default:
				// Undefined orientation
				multiPanel = false;
				break;
			}
		}
	}

	/**
	 * Returns true only when a single-panel page was visible; the layout is then rebuilt, and
	 * since first_launch is now true it shows the menu. With false the caller handles back itself.
	 * first_launch is reset in both cases.
	 */
	private boolean setFragmentsOnBackKey() {

		fragmentMgr = getChildFragmentManager();
		// Initialize the differents fragments
		getAllFragments(fragmentMgr);
		boolean handeled = false;

		if (fragWebFirst != null && fragWebFirst.isVisible()) {
			// Back pressed was previous click on menu : reset
			resetFirstLaunch();
			FragmentTransaction transaction = fragmentMgr.beginTransaction();
			setFragmentsOnCreate(transaction);
			handeled = true;
		} else {
			resetFirstLaunch();
			handeled = false;
		}
		return handeled;
	}

	private void resetFirstLaunch() {
		// commit writes synchronously, so a following read sees the new value.
		menu.getPreferences().edit().putBoolean("first_launch", true).commit();
		firstLaunch = true;
	}

	/**
	 * replace swaps out a web view that occupies container 1. add is used only when neither
	 * fragment exists. An existing menu with no web view is already in place, so nothing is done.
	 */
	private void setFragMenu(final FragmentTransaction fragTransac) {
		if (fragMenu == null) {
			fragMenu = new ESSMenuFragment();
			if (fragWebFirst != null) {
				fragTransac.replace(R.id.container_landscape_fragment1, fragMenu);
			} else {
				fragTransac.add(R.id.container_landscape_fragment1, fragMenu);
			}
		} else{
			if (fragWebFirst != null){
				fragTransac.replace(R.id.container_landscape_fragment1,
						fragMenu);
			}
		}
	}

	/**
	 * Mirror of setFragMenu for the single-panel web view.
	 */
	private void setFragWebFirst(final FragmentTransaction fragTransac) {
		if (fragWebFirst == null) {
			fragWebFirst = new ESSWebViewFragment();
			// Pass listener because callback is here in onLinkClicked()!
			fragWebFirst.setLinkClickListener(fragmentListener);
			if (fragMenu != null) {
				fragTransac.replace(R.id.container_landscape_fragment1,
						fragWebFirst);
			} else {
				fragTransac.add(R.id.container_landscape_fragment1,
						fragWebFirst);
			}
		} else {
			if (fragMenu != null){
				fragTransac.replace(R.id.container_landscape_fragment1,
					fragWebFirst);
			}
		}
	}

	/**
	 * Sets the application name Also sets this as the default application name
	 */
	public void setAppName(final String appName) {
		// menu stays null after the no-arg constructor until onInflate or onActivityCreated, and
		// calls before that have no effect.
		if (menu != null) {
			// set the default application name
			menu.setAppName(appName);
		}
	}

	/**
	 * Sets the application version Also sets this as the default application
	 * version
	 */
	public void setAppVersion(final String appVersion) {
		if (menu != null) {
			// set the default application version
			menu.setAppVersion(appVersion);
		}
	}

	/**
	 * Get all the fragments from implementing fragment
	 * 
	 * @param fragMngr
	 */
	private void getAllFragments(final FragmentManager fragMngr) {
		// Cleared first so a fragment no longer held by the manager is never kept; if the list has
		// no match, the field stays null.
		fragMenu = null;
		fragWebFirst = null;
		fragWebSecond = null;

		List<Fragment> fragList = fragMngr.getFragments();
		// Null entries in the list fail the instanceof tests and are skipped.
		if (fragList != null) {
			for (int i = 0; i < fragList.size(); i++) {
				Fragment frag = fragList.get(i);
				if (frag instanceof ESSMenuFragment) {
					fragMenu = (ESSMenuFragment) frag;
				} else if (frag instanceof ESSWebViewFragment) {
					// The two web views are told apart only by their container: the first replaces
					// the menu in single-panel layouts, the second sits beside it in two-panel
					// layouts. A web view in any other container is ignored.
					if (frag.getId() == R.id.container_landscape_fragment1) {
						fragWebFirst = (ESSWebViewFragment) frag;
					} else if (frag.getId() == R.id.container_landscape_fragment2) {
						fragWebSecond = (ESSWebViewFragment) frag;
					}
				}
			}
		}
	}

}
