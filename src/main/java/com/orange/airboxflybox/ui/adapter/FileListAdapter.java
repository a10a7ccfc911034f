/*
 * Lists the files and folders of a directory with two row layouts, an actions popup for each row
 * and a multi-select mode. The adapter keeps its own copy of the files plus a list of selected
 * positions. A click toggles a position, a long click turns selection mode on, and refresh,
 * selectAll and setSelectionEnabled reset or fill the positions. Each of these changes is reported
 * to the registered FileSelectionChangeListener with the adapter's own lists. Selection mode
 * slides each checkbox in by animating its margin and pushes the actions button sideways; visible
 * rows are animated directly, while rows bound later take the same state in getView.
 */
package com.orange.airboxflybox.ui.adapter;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orange.airboxflybox.R;
import com.orange.airboxflybox.manager.FileManager;
import com.orange.airboxflybox.model.sdcard.File;
import com.orange.airboxflybox.tools.UiTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class is an adapter that handles the myfiles view.
 */
public class FileListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Two view types make the ListView hand getView only a recycled row of the same layout; the
     * values must stay 0 and 1, inside getViewTypeCount.
     */
    private static final int VIEW_TYPE_FOLDER = 0;
    private static final int VIEW_TYPE_FILE = 1;

    private Context mContext;
    private List<File> mFiles = new ArrayList<>();
    private ListView mListView;
    private View.OnTouchListener mFloatingActionsCollapser;
    /**
     * Positions into mFiles, in the order they were selected; they are valid only for the current
     * file list, which is why refresh clears them when the list changes.
     */
    private List<Integer> mSelectedPositions = new ArrayList<>();
    private boolean mSelectionEnabled = false;
    private FileSelectionChangeListener mListener;

    public FileListAdapter(Context c, ListView lv, View.OnTouchListener floatingActionsCollapser) {
        mContext = c;
        mListView = lv;
        mFloatingActionsCollapser = floatingActionsCollapser;
    }

    @Override
    public int getCount() {
        return mFiles.size();
    }

    @Override
    public File getItem(int position) {
        return mFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // File type 1 is a regular file, anything else is shown as a folder
        return getItem(position).getType() != 1 ? VIEW_TYPE_FOLDER : VIEW_TYPE_FILE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A recycled view already has a FileViewHolder of the right layout, because
        // getItemViewType keeps folders and files apart.
        if (convertView != null) {
            view = convertView;
        } else {
            view = initView(parent, position);
        }
        FileViewHolder fh = (FileViewHolder) view.getTag();
        File file = getItem(position);
        fh.name.setText(file.getName());
        // A new listener is bound on every call, so a recycled button opens the menu for the file
        // now in the row, not the one it showed before.
        fh.showActions.setOnClickListener(new FileActionsListener(file));
        fh.checkbox.setChecked(mSelectedPositions.contains(position));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fh.checkbox.getLayoutParams();
        // Folder rows have no size view and their holder's size stays null, so size text is set
        // only for files, as the two parts of the formatted pair joined by a space.
        if (getItemViewType(position) != VIEW_TYPE_FOLDER) {
            Pair<String, String> size = UiTools.formatDataUnit(file.getSize());
            String sizeText = size.first + " " + size.second;
            fh.size.setText(sizeText);
        }
        // Rows bound after the mode changes skip the animation and take its end state at once: the
        // checkbox margin and the actions button offset are set to the values setSelectionEnabled
        // animates to.
        if (mSelectionEnabled) {
            layoutParams.setMarginStart(getDimension(R.dimen.file_list_checkbox_margin_visible));
            fh.showActions.setTranslationX(mContext.getResources().getDimension(R.dimen.file_list_item_size));
        } else {
            layoutParams.setMarginStart(getDimension(R.dimen.file_list_checkbox_margin_hidden));
            fh.showActions.setTranslationX(0);
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        FileViewHolder fvh = (FileViewHolder) view.getTag();
        if (mSelectedPositions.contains(position)) {
            // Integer.valueOf selects the remove(Object) overload; a bare int would remove by
            // index and drop the wrong entry or throw.
            mSelectedPositions.remove(Integer.valueOf(position));
            fvh.checkbox.setChecked(false);
        } else {
            mSelectedPositions.add(position);
            fvh.checkbox.setChecked(true);
        }
        if (mListener != null) {
            mListener.onSelectionChanged(mFiles, mSelectedPositions);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Turning selection on first clears the selection, so when selection was off the toggle
        // that follows leaves only the pressed item selected; returning true consumes the long
        // press.
        if (!mSelectionEnabled) {
            setSelectionEnabled(true);
        }
        onItemClick(adapterView, view, position, l);
        return true;
    }

    /**
     * Copies into the adapter's own list, so later changes to the caller's list do not alter what
     * is shown. The selected positions point into the old list, so other files start an empty
     * selection, and the listener is told.
     */
    public void refresh(List<File> files) {
        // List.equals compares element by element, so refreshing with the same files in the same
        // order keeps the selection.
        if (!mFiles.equals(files)) {
            mSelectedPositions.clear();
        }
        mFiles.clear();
        mFiles.addAll(files);
        notifyDataSetChanged();
        if (mListener != null) {
            mListener.onSelectionChanged(mFiles, mSelectedPositions);
        }
    }

    public void setSelectionEnabled(boolean enabled) {
        // Setting the current mode again returns early, which keeps the selection and skips the
        // animation.
        if (mSelectionEnabled == enabled) {
            return;
        }
        mSelectionEnabled = enabled;
        int first = mListView.getFirstVisiblePosition();
        int last = mListView.getLastVisiblePosition();
        // getChildAt takes an index among the visible children, hence i - first; with first 5 and
        // last 9, children 0 to 4 are read.
        for (int i = first; i <= last; i++) {
            FileViewHolder fvh = (FileViewHolder) mListView.getChildAt(i - first).getTag();
            if (fvh != null) {
                fvh.checkbox.setChecked(false);
                Animation animation = new CheckboxAnimation(fvh.checkbox, enabled
                        ? R.dimen.file_list_checkbox_margin_visible
                        : R.dimen.file_list_checkbox_margin_hidden);
                animation.start();
                fvh.showActions.animate().translationX(enabled ?
                        mContext.getResources().getDimension(R.dimen.file_list_item_size) : 0)
                        .setDuration(mContext.getResources().getInteger(R.integer.animation_duration)).start();
            }
        }
        // Entering and leaving selection mode both start with nothing selected.
        mSelectedPositions.clear();
        if (mListener != null) {
            mListener.onSelectionChanged(mFiles, mSelectedPositions);
        }
    }

    private View initView(ViewGroup parent, int position) {
        View v;
        FileViewHolder fh;
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        if (getItemViewType(position) == VIEW_TYPE_FOLDER) {
            v = layoutInflater.inflate(R.layout.folder_row, parent, false);
            fh = new FileViewHolder();
            fh.name = (TextView) v.findViewById(R.id.txt_folder_name);
            fh.showActions = (ImageButton) v.findViewById(R.id.btn_show_folder_actions);
            fh.showActions.setOnTouchListener(mFloatingActionsCollapser);
            fh.checkbox = (CheckBox) v.findViewById(R.id.cb_select_folder);
            v.setTag(fh);
        } else {
            v = layoutInflater.inflate(R.layout.file_row, parent, false);
            fh = new FileViewHolder();
            fh.name = (TextView) v.findViewById(R.id.txt_file_name);
            fh.size = (TextView) v.findViewById(R.id.txt_file_size);
            fh.showActions = (ImageButton) v.findViewById(R.id.btn_show_file_actions);
            fh.showActions.setOnTouchListener(mFloatingActionsCollapser);
            fh.checkbox = (CheckBox) v.findViewById(R.id.cb_select_file);
            v.setTag(fh);
        }
        return v;
    }

    private int getDimension(int id) {
        return (int) mContext.getResources().getDimension(id);
    }

    public void setOnFileSelectionChangeListener(FileSelectionChangeListener listener) {
        this.mListener = listener;
    }

    /**
     * Fills positions 0 to size-1 or empties the list, then sets only the visible checkboxes by
     * hand; off-screen rows read mSelectedPositions when getView binds them. With 3 files and
     * select true, the positions become 0, 1, 2.
     */
    public void selectAll(boolean select) {
        mSelectedPositions.clear();
        if (select) {
            for (int index = 0, size = mFiles.size(); index < size; index++) {
                mSelectedPositions.add(index);
            }
        }
        int first = mListView.getFirstVisiblePosition();
        int last = mListView.getLastVisiblePosition();
        for (int i = first; i <= last; i++) {
            FileViewHolder fvh = (FileViewHolder) mListView.getChildAt(i - first).getTag();
            if (fvh != null) {
                fvh.checkbox.setChecked(select);
            }
        }

        if (mListener != null) {
            mListener.onSelectionChanged(mFiles, mSelectedPositions);
        }
    }

    public List<File> getSelectedFiles() {
        // Sorting a copy returns files in list order rather than click order, without reordering
        // mSelectedPositions; positions selected as 4 and then 1 give the file at 1 and then the
        // file at 4.
        List<Integer> selectedPos = new ArrayList<>(mSelectedPositions);
        Collections.sort(selectedPos);
        List<File> selected = new ArrayList<>();
        for (int i = 0, size = selectedPos.size(); i < size; i++) {
            selected.add(mFiles.get(selectedPos.get(i)));
        }
        return selected;
    }

    /**
     * Animates a checkbox's start margin, over the shared animation duration, from its value at
     * construction to the given dimension.
     */
    private class CheckboxAnimation extends Animation {

        private int mStartValue;
        private int mTargetValue;
        private CheckBox mView;
        private RelativeLayout.LayoutParams mParams;

        public CheckboxAnimation(CheckBox cb, int value) {
            setDuration(mContext.getResources().getInteger(R.integer.animation_duration));
            mTargetValue = getDimension(value);
            this.mView = cb;
            mParams = (RelativeLayout.LayoutParams) mView.getLayoutParams();
            mStartValue = mParams.getMarginStart();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear blend of start and target: going from 0 to 40 pixels, interpolated time 0.25
            // gives 0 * 0.75 + 40 * 0.25 = 10.
            float newMargin = mStartValue * (1 - interpolatedTime) + mTargetValue * interpolatedTime;
            mParams.setMarginStart((int) newMargin);
            // Setting the params back requests a new layout, so the margin change shows on each
            // frame.
            mView.setLayoutParams(mParams);
        }

        @Override
        public void start() {
            // The animation runs only once it is attached to the view, so callers call start after
            // construction.
            mView.startAnimation(this);
        }
    }

    private class FileActionsListener implements View.OnClickListener {

        private File mFile;

        public FileActionsListener(File file) {
            this.mFile = file;
        }

        @Override
        public void onClick(View v) {
            PopupMenu popup = new PopupMenu(mContext, v);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Each action builds a new FileManager for the single file of this row;
                    // returning false leaves the menu click not consumed by this listener.
                    switch (item.getItemId()) {
                        case R.id.file_action_save:
                            new FileManager(mContext).downloadFile(mFile);
                            break;
                        case R.id.file_action_share:
                            new FileManager(mContext).shareFiles(Collections.singletonList(mFile));
                            break;
                        case R.id.file_action_delete:
                            new FileManager(mContext).deleteFiles(mFile.getParentPath(), Collections.singletonList(mFile));
                            break;
                        default:
                            throw new RuntimeException("Should never happen.");
                    }
                    return false;
                }
            });
            // File type 0 is a folder, 1 is a regular file
            switch (mFile.getType()) {
                case 0:
                    popup.inflate(R.menu.folder_actions);
                    break;
                case 1:
                    popup.inflate(R.menu.file_actions);
                    break;
                default:
                    throw new RuntimeException("Should never happen.");
            }
            popup.show();
        }
    }

    /**
     * size is looked up only for file rows and stays null in folder holders.
     */
    private static class FileViewHolder {
        TextView name;
        TextView size;
        ImageButton showActions;
        CheckBox checkbox;
    }

    /**
     * Receives the adapter's own file list and position list, not copies, so changing them changes
     * the adapter's state.
     */
    public interface FileSelectionChangeListener {
        void onSelectionChanged(List<File> files, List<Integer> selected);
    }
}
