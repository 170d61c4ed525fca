/*
 * Lists the video files of one event and lets the user pick several of them for deletion. onCreate
 * starts a loader with the intent extras, which reads the event id under EVENT_ID_EXTRA, fetches
 * the EventInfo and fills the adapter with its video files. A long press turns on edit mode and
 * selects that row, and later taps toggle rows. The selected file ids live in idSet, which the
 * adapter also reads to draw the selection overlay. The delete menu item shows only in edit mode
 * and sends the event id and the selected ids to DeleteVideoTask, whose completion sets RESULT_OK
 * and closes the screen.
 */
package com.cisco.android.pems.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.cisco.analytics.Analytics;
import com.cisco.android.content.service.TaskCallback;
import com.cisco.android.content.service.event.ViewEventLoaderTask;
import com.cisco.android.content.service.event.extras.DeleteVideoTask;
import com.cisco.android.pems.R;
import com.cisco.android.pems.util.BaseListActivity;
import com.cisco.android.util.LocaleUtil;
import com.cisco.disti.data.constant.SystemMessages;
import com.cisco.disti.data.model.EventInfo;
import com.cisco.disti.data.model.FileInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drarerio.android.content.SimpleLoaderCallbacks;
import com.drarerio.android.text.StringUtils;
import com.drarerio.android.view.BaseArrayAdapter;
import com.drarerio.android.view.BaseArrayViewHolder;
import com.drarerio.util.ArrayUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

public class DeleteVideosActivity extends BaseListActivity implements TaskCallback<Boolean> {

    private static final String LOG_TAG = DeleteVideosActivity.class.getSimpleName();

    /**
     * Loader and task ids; DELETE_VIDEO_TASK is passed to the task and checked again in
     * onTaskComplete.
     */
    private static final int LOADER_GET_EVENT = 1;
    private static final int DELETE_VIDEO_TASK = 2;

    public final static String EVENT_ID_EXTRA = "EXTRA_ID";

    private VideoInfoAdapter mVideoAdapter;
    /**
     * Stays null until the loader delivers the event; the delete action reads its id.
     */
    private EventInfo event = null;
    /**
     * Controls both the delete menu item's visibility, through onPrepareOptionsMenu, and whether
     * selected rows show their overlay.
     */
    private boolean isEditMode = false;
    /**
     * Ids of the selected files, shared with the adapter; being a set, toggling a row twice
     * cancels out.
     */
    private HashSet<Long> idSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_content);
        idSet = new HashSet<>();
        // Going through setEditMode rather than the field also invalidates the menu, so the delete
        // item starts hidden.
        setEditMode(false);
        ListView listView = getListView();
        listView.setBackgroundResource(android.R.color.white);
        listView.setSelector(R.drawable.event_list_item_state);
        listView.setDivider(null);
        // A plain tap changes the selection only once edit mode is on, because updateCheckMark
        // ignores it otherwise.
        listView.setOnItemClickListener((parent, view, position, id) -> updateCheckMark(position));
        // Edit mode is switched on before the toggle so the toggle is not ignored, and returning
        // true keeps the tap listener from also firing for this press.
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            setEditMode(true);
            updateCheckMark(position);
            return true;
        });

        mVideoAdapter = new VideoInfoAdapter(this, new ArrayList<>());
        setListAdapter(mVideoAdapter);
        Intent intent = getIntent();

        if (intent != null) {
            Bundle args = intent.getExtras();

            if (args != null) {
                // Shows the progress state until loading ends; both the success and error
                // callbacks show the list again.
                setListShown(false);
                LoaderManager.getInstance(this).initLoader(LOADER_GET_EVENT, args, new SimpleLoaderCallbacks<EventInfo>() {

                    @Override
                    public Loader<EventInfo> onCreateLoader(int id, Bundle args) {
                        // The id comes from the extras bundle given to initLoader; Bundle.getLong
                        // yields 0 if the key is absent.
                        return new ViewEventLoaderTask(DeleteVideosActivity.this, args.getLong(EVENT_ID_EXTRA));
                    }
                    @Override
                    public void onLoadSuccess(Loader<EventInfo> loader, EventInfo event) {
                        DeleteVideosActivity.this.event = event;
                        ArrayList<FileInfo> videos = DeleteVideosActivity.this.event.getVideoFiles();
                        // Replaces earlier contents; clearData(false) leaves the refresh to the
                        // notify after addAll.
                        mVideoAdapter.clearData(false);
                        if (!ArrayUtils.isNullOrEmpty(videos)) {
                            mVideoAdapter.addAll(videos);
                            mVideoAdapter.notifyDataSetChanged();
                        }
                        setListShown(true);
                    }

                    @Override
                    public void onLoadError(Loader<EventInfo> loader, Exception e) {
                        setListShown(true);
                        SystemMessages.showMessage(DeleteVideosActivity.this, e);
                    }

                    @Override
                    public void onLoaderReset(Loader<EventInfo> loader) {
                    }

                });
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        setEditMode(false);
    }
    @Override
    public void onBackPressed() {
        // In edit mode Back only leaves edit mode and drops the selection, redrawing rows so their
        // overlays vanish; the next Back closes the screen.
        if (isEditMode){
            setEditMode(false);
            idSet.clear();
            mVideoAdapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater mMenuInflater = getMenuInflater();
        mMenuInflater.inflate(R.menu.video_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.ac_delete_video:{
                DeleteVideoTask mTask = new DeleteVideoTask(this, this, false, DELETE_VIDEO_TASK);
                String id = StringUtils.join(",", true, idSet);
                // The selected ids are joined by commas, and the ",$" pattern strips a trailing
                // comma if one is left, so ids 12 and 40 go out as "12,40" or "40,12" because
                // HashSet order is not fixed.
                mTask.execute(String.valueOf(event.getId()), id.trim().replaceAll(",$", ""));
                break;
            }
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Runs again after each invalidateOptionsMenu from setEditMode, so the delete item is
        // visible exactly while edit mode is on.
        menu.findItem(R.id.ac_delete_video).setVisible(isEditMode);
        return true;
    }

    @Override
    public void onTaskComplete(Boolean result, int taskId) {
        // Only the delete task's completion ends the screen, and its Boolean result is not
        // inspected.
        if (taskId == DELETE_VIDEO_TASK) {
            setEditMode(false);
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onTaskError(Exception e) {
        SystemMessages.showMessage(this, e);
    }

    /**
     * Check or uncheck the item at the given position while in edit mode.
     */
    private void updateCheckMark(int position){
        if (isEditMode) {
            FileInfo fileInfo = mVideoAdapter.getItem(position);
            // Toggles membership; a null item is recorded under -1.
            long fileId = fileInfo != null ? fileInfo.getId() : -1;
            if(!idSet.contains(fileId)){
                idSet.add(fileId);
            } else {
                idSet.remove(fileId);
            }
            // Removing the last selection leaves edit mode, which hides the delete item again.
            if (idSet.size() == 0){
                setEditMode(false);
            }
            mVideoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Set edit mode and refresh the options menu.
     */
    private void setEditMode(boolean isEditMode){
        this.isEditMode = isEditMode;
        // Makes the menu be prepared again so the delete item follows the new mode.
        invalidateOptionsMenu();
    }

    private class VideoInfoAdapter extends BaseArrayAdapter<FileInfo, VideoInfoAdapter.ViewHolder> {

        private final SimpleDateFormat simpleDateFormat;

        class ViewHolder extends BaseArrayViewHolder {
            final View overlayView;
            final View playIcon;
            final TextView videoDateView;
            final ImageView videoThumbnailView;
            final View thumbnailBgView;
            final View titleView;

            ViewHolder(View v) {
                super(v);

                playIcon = v.findViewById(R.id.all_video_play_icon);
                videoDateView = v.findViewById(R.id.all_video_date);
                thumbnailBgView = v.findViewById(R.id.all_video_row);
                overlayView = v.findViewById(R.id.all_video_row_overlay);
                videoThumbnailView = v.findViewById(R.id.all_video_thumb);
                titleView = v.findViewById(R.id.all_video_title);
            }
        }

        VideoInfoAdapter(Context context, ArrayList<FileInfo> objects) {
            super(context, objects);
            // Dates show as month/day/four-digit year, using the locale from LocaleUtil.
            simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy", LocaleUtil.getSupportedCurrentLocale(context));
        }

        @Override
        protected ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_all_video, parent, false);
            return new ViewHolder(view);
        }

        @Override
        protected void onBindViewHolder(ViewHolder viewHolder, int position, FileInfo data) {
            if (data == null) {
                return;
            }

            // The title is removed from the layout, while the play icon is INVISIBLE and so still
            // takes its space.
            viewHolder.titleView.setVisibility(View.GONE);
            viewHolder.playIcon.setVisibility(View.INVISIBLE);

            // A missing update time sets empty text instead of keeping the text from an earlier
            // bind.
            if (data.getLastUpdateTime() != null) {
                viewHolder.videoDateView.setText(formatDate(simpleDateFormat, data.getLastUpdateTime()));
            } else {
                viewHolder.videoDateView.setText("");
            }

            // The overlay and highlight need both edit mode and selection; each branch sets both
            // views, so the row reflects only the current item.
            boolean isChecked = idSet.contains(data.getId());
            if (isEditMode
                    && isChecked){
                viewHolder.overlayView.setVisibility(View.VISIBLE);
                viewHolder.thumbnailBgView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blue_201_l80p));
            } else {
                viewHolder.overlayView.setVisibility(View.INVISIBLE);
                viewHolder.thumbnailBgView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
            }

            FileInfo thumbInfo = data.getThumbnailFile();
            if (thumbInfo != null) {
                String userPemsThumbUrl = thumbInfo.getRemoteVirtualFileUrl();

                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(userPemsThumbUrl, viewHolder.videoThumbnailView);
            } else {
                // With no thumbnail, any pending load into this view is cancelled before it is
                // cleared, so an earlier request cannot fill it later.
                ImageLoader.getInstance().cancelDisplayTask(viewHolder.videoThumbnailView);
                viewHolder.videoThumbnailView.setImageDrawable(null);
            }
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

    }

    /**
     * Returns the formatted date, or "" after logging through Analytics if formatting throws.
     */
    private String formatDate(SimpleDateFormat sdf, Date data){
        String formatted = "";
        try{
            formatted = sdf.format(data);
        } catch (Exception e) {
            Analytics.logError(LOG_TAG, "Cannot format date.", e);
        }
        return formatted;
    }
}
