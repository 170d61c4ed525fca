/*
 * Shows one event's details fetched by ID and offers registration, calendar, video, share and
 * contact actions for it. onCreate wires the views and calls loadEvent, whose loader result goes
 * to renderView. renderView stores the event in mEvent, rebuilds the body through
 * DetailsLayoutGenerator, sets up the bottom button bar and calls invalidateOptionsMenu so
 * onPrepareOptionsMenu can choose menu items from the event. Later actions (tasks, share loaders,
 * activity results, permission results) all read mEvent, so they depend on a load having succeeded
 * first. The bottom bar slides in and out with scrolling, tracked by mIsBottomActionsContainerUp
 * and sized by updateBottomSpace.
 */
package com.cisco.android.pems.event;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cisco.analytics.Analytics;
import com.cisco.android.content.ShareInfo;
import com.cisco.android.content.ShareUtils;
import com.cisco.android.content.calendar.Appointment;
import com.cisco.android.content.calendar.CalendarUtils;
import com.cisco.android.content.preference.PrefStore;
import com.cisco.android.content.service.TaskCallback;
import com.cisco.android.content.service.event.ViewEventLoaderTask;
import com.cisco.android.content.service.event.extras.GetHaveDistributorEmailTask;
import com.cisco.android.content.service.event.extras.PrepareEventShareInfoTaskLoader;
import com.cisco.android.content.service.event.extras.RegisterAttendeeTask;
import com.cisco.android.content.service.event.extras.UpdateStatisticIntentService;
import com.cisco.android.content.service.event.extras.UploadVideoTask;
import com.cisco.android.pems.PEMSApplication;
import com.cisco.android.pems.R;
import com.cisco.android.pems.util.BaseActivity;
import com.cisco.android.pems.util.DetailsLayoutGenerator;
import com.cisco.android.util.DateFormatUtils;
import com.cisco.disti.data.ImageSizeUtils;
import com.cisco.disti.data.constant.EventSource;
import com.cisco.disti.data.constant.ImageSize;
import com.cisco.disti.data.constant.RegistrationMethod;
import com.cisco.disti.data.constant.StatisticType;
import com.cisco.disti.data.constant.SystemMessages;
import com.cisco.disti.data.model.Category;
import com.cisco.disti.data.model.Community;
import com.cisco.disti.data.model.EmailInfo;
import com.cisco.disti.data.model.EventInfo;
import com.cisco.disti.data.model.FileInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drarerio.android.content.SimpleLoaderCallbacks;
import com.drarerio.android.graphics.drawable.RoundedCornerDrawable;
import com.drarerio.android.text.StringUtils;
import com.drarerio.android.view.ViewUtils;
import com.drarerio.android.widget.ProgressContainerView;
import com.drarerio.util.ArrayUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import universalimageloader.bitmapdisplayer.BlurredBitmapDisplayer;
import universalimageloader.bitmapdisplayer.RoundedBitmapDisplayer;
import universalimageloader.extend.ImageLoaderUtils;

/**
 * Displays {@link EventInfo} data.<br>
 * <p/>
 * Required parameters:<br>
 * - {@link #EXTRA_ID} : event ID
 */
public class EventDetailActivity extends BaseActivity {

    // private static constants --------------------------------------------------------------------

    private static final String LOG_TAG = EventDetailActivity.class.getSimpleName();

    /**
     * Bundle key under which prepareShareInfo stores the event and
     * PrepareEventShareCallback.onCreateLoader reads it back.
     */
    private static final String EXTRA_ITEM = "item";

    // extra constants -----------------------------------------------------------------------------
    public final static String EXTRA_ID = LOG_TAG + ".ID";
    public final static String EXTRA_EVENT = LOG_TAG + ".event";

    // request codes -------------------------------------------------------------------------------
    private static final int LOADER_GET_EVENT = 1;
    /**
     * Loader IDs for share preparation; the ID alone tells PrepareEventShareCallback which target
     * to share to, and only LOADER_PREPARE_SHARE_INFO marks a details share.
     */
    private static final int LOADER_PREPARE_SHARE_INFO = 2;
    private static final int LOADER_PREPARE_SHARE_INFO_FOR_TWITTER = 3;
    private static final int LOADER_PREPARE_SHARE_INFO_FOR_WEIBO = 4;

    /**
     * Codes matched in onActivityResult; REQUEST_CODE_READ_CALENDAR_PERMISSION is a permission
     * request code and is handled in onRequestPermissionsResult instead.
     */
    private static final int REQUEST_CODE_HAVE_DIST_CONTACT_ME = 1;
    private static final int REQUEST_CODE_PICK_FILE = 2;
    private static final int REQUEST_CODE_DELETE_VIDEO = 3;
    private static final int REQUEST_CODE_READ_CALENDAR_PERMISSION = 10;

    // private constants ---------------------------------------------------------------------------
    private static final int UPLOAD_VIDEO_TASK = 2;
    /**
     * Request codes handed to the background tasks; the callbacks in this class do not read the
     * requestCode they receive back.
     */
    private static final int REGISTER_ATTENDEE_TASK = 3;
    private static final int GET_HAVE_DISTRIBUTOR_EMAIL_TASK = 4;

    // private (widget) members --------------------------------------------------------------------
    private View mBottomSpace;
    /**
     * Marker shown in place of the left button once the event is registered;
     * updateRegistrationState toggles it.
     */
    private View mRegisteredContainer;
    /**
     * Hosts the loading indicator in two modes: a full-screen swap for event loads and a modal
     * overlay for share preparation.
     */
    private ProgressContainerView mProgressContainerView;
    /**
     * Pull-to-refresh reloads the event; the scroll listener enables it only while the scroll view
     * is at the top.
     */
    private SwipeRefreshLayout mSwipeRefresh;
    private NestedScrollView mScrollView;
    /**
     * Bottom action bar; when hidden it stays laid out but is translated down by its own height.
     */
    private View mButtonsContainer;
    private View mLeftButtonContainer;
    private View mRightButtonContainer;
    /**
     * Gap between the left and right buttons, shown only when both buttons are visible.
     */
    private View mButtonSpaceCenter;
    private Button mLeftButton;
    private Button mRightButton;
    /**
     * Replaced by clearContent whenever the body is rebuilt, so renderView always appends into an
     * emptied content container.
     */
    private DetailsLayoutGenerator mLayoutGenerator;
    // private members -----------------------------------------------------------------------------
    private EventInfo mEvent;

    /**
     * True while the bar is pushed down off-screen and may be animated in; set false once shown.
     * renderView resets it to true so the first show animation after updateBottomSpace can run.
     */
    private boolean mIsBottomActionsContainerUp = true;
    /**
     * Appointment held while calendar permission is being requested; set just before the request
     * and cleared in onRequestPermissionsResult.
     */
    private Appointment mCacheAppointment;

    /**
     * Registration-site and email-link rows, kept so updateRegistrationState can hide them after
     * registering; they are null until the ExternalWebsiteRegistration branch creates them.
     */
    private ViewGroup mGoToRegistrationWebsiteAction;
    private ViewGroup mEmailRegistrationLinkAction;

    // task members --------------------------------------------------------------------------------
    private final TaskCallback<Void> onUploadVideoTaskCallback = new CommonTaskCallback<Void>() {

        // After a video upload, the content is blanked behind the screen loader and the event is
        // reloaded from the listener passed with the message, so the video list and the
        // delete-video item reflect the upload.
        @Override
        public void onTaskComplete(Void result, int requestCode) {
            showScreenLoadingIndicator();
            clearContent();
            SystemMessages.showMessage(EventDetailActivity.this, getString(R.string.m028), (dialog, which) -> loadEvent(getIntent().getLongExtra(EXTRA_ID, -1), true));

        }

    };

    private final TaskCallback<EmailInfo> onGetHaveDistributorEmailTask = new CommonTaskCallback<EmailInfo>() {

        // A null result means there is nothing to send; otherwise an HTML email to the event
        // contact is prepared with REQUEST_CODE_HAVE_DIST_CONTACT_ME, whose return makes
        // onActivityResult record the CONTACTED_DISTRIBUTOR statistic.
        @Override
        public void onTaskComplete(EmailInfo result, int requestCode) {
            if (result != null) {
                String[] receiver = {mEvent.getContactEmail()};
                String subject = result.getSubject();
                String body = result.getBody();

                ShareUtils.prepareHTMLEmail(EventDetailActivity.this, receiver, subject, body, getString(R.string.share_by_email_chooser_title), REQUEST_CODE_HAVE_DIST_CONTACT_ME);
            }
        }

    };

    private final TaskCallback<Void> onRegisterAttendeeTask = new CommonTaskCallback<Void>() {

        // Registration succeeded: the calendar entry is offered first, then the local flag is set
        // so updateRegistrationState can swap the register button for the registered marker
        // without reloading the event.
        @Override
        public void onTaskComplete(Void result, int requestCode) {
            addToCalendar();

            mEvent.setRegistered(true);
            updateRegistrationState();
        }

    };

    // overridden/overloaded methods ---------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        setContentView(R.layout.activity_event_detail);

        setTitle(R.string.event_details);

        // initialize our layout
        mButtonsContainer = findViewById(R.id.bottomActionsContainer);
        mLeftButton = findViewById(R.id.leftButton);
        mRightButton = findViewById(R.id.rightButton);
        mLeftButtonContainer = findViewById(R.id.leftButtonContainer);
        mRightButtonContainer = findViewById(R.id.rightButtonContainer);
        mRegisteredContainer = findViewById(R.id.registeredContainer);
        mButtonSpaceCenter = findViewById(R.id.button_space_center);
        // The bar starts hidden; renderView shows it only for registration methods that need
        // buttons.
        mButtonsContainer.setVisibility(View.GONE);

        mBottomSpace = findViewById(R.id.bottomSpace);

        mScrollView = findViewById(R.id.scroll);
        mProgressContainerView = findViewById(R.id.progressContainer);

        mSwipeRefresh = findViewById(R.id.swipeRefresh);
        mSwipeRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.cisco_blue));
        // A refresh reloads the same ID without the full-screen loader; the swipe spinner stands
        // in for it and onLoadSuccess stops it.
        mSwipeRefresh.setOnRefreshListener(() -> loadEvent(getIntent().getLongExtra(EXTRA_ID, -1), false));

        // Scrolling up, or reaching the bottom, shows the bar and scrolling down hides it.
        // Example: lastScrollY 320 and scrollY 300 give -20, so show; 300 to 320 gives +20, so
        // hide.
        mScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, lastScrollX, lastScrollY) -> {
            if (ViewUtils.isScrollAtBottom(v)) {
                updateBottomActionsContainerVisibility(true);
            } else {
                updateBottomActionsContainerVisibility(scrollY - lastScrollY < 0);
            }
            // Pull-to-refresh is allowed only at scrollY 0, so the refresh gesture does not
            // compete with scrolling back up through the content.
            mSwipeRefresh.setEnabled(mScrollView.getScrollY() == 0);
        });

        long eventId = getIntent().getLongExtra(EXTRA_ID, 0);
        // Without a stored user ID no event is loaded and the application is restarted instead.
        if (!TextUtils.isEmpty(PrefStore.main(this).getCCOUserId())) {
            loadEvent(eventId, true);
        } else {
            PEMSApplication.restartApplication(this);
        }

        // initialize layout generator
        ViewGroup vg = findViewById(R.id.events_detail_content);
        // onLoadSuccess calls clearContent before renderView, which replaces this generator with a
        // new one on the same container, so rendering never depends on this first instance.
        mLayoutGenerator = new DetailsLayoutGenerator(this, vg);
    }

    /**
     * Animates translationY over 500 ms from the current offset to 0 (shown) or to the bar's
     * height (hidden). Nothing happens before the bar is measured (height 0), and the flag stops
     * repeated scroll events from restarting the same animation.
     */
    private synchronized void updateBottomActionsContainerVisibility(boolean show) {
        float y = mButtonsContainer.getTranslationY();
        int height = mButtonsContainer.getHeight();
        if (height > 0) {
            // Example: height 120 and hidden at y 120 animates 120 to 0 and marks the bar as
            // shown.
            if (show && mIsBottomActionsContainerUp) {
                mButtonsContainer.clearAnimation();
                ObjectAnimator translateAnim = ObjectAnimator.ofFloat(mButtonsContainer, "translationY", y, 0);
                translateAnim.setDuration(500);
                translateAnim.start();
                mIsBottomActionsContainerUp = false;
            } else if (!show && !mIsBottomActionsContainerUp && !ViewUtils.isScrollAtBottom(mScrollView)) {
                mButtonsContainer.clearAnimation();
                ObjectAnimator translateAnim = ObjectAnimator.ofFloat(mButtonsContainer, "translationY", y, height);
                translateAnim.setDuration(500);
                translateAnim.start();
                mIsBottomActionsContainerUp = true;
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch below reads mEvent, so results that arrive before an event is loaded are
        // ignored.
        if (mEvent == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_PICK_FILE:
                // data can be null when the picker is cancelled, so the URI is read only when data
                // is present.
                Uri uri = data != null ? data.getData() : null;
                if (resultCode == RESULT_OK && uri != null) {
                    new UploadVideoTask(this, onUploadVideoTaskCallback, false, UPLOAD_VIDEO_TASK).execute(new UploadVideoTask.Input(mEvent.getId(), uri));
                } else if (resultCode != RESULT_CANCELED) {
                    SystemMessages.showMessage(this, getString(R.string.error), "Your selected file has error.");
                }
                break;

            case REQUEST_CODE_DELETE_VIDEO:
                // The deletion screen reports success with RESULT_OK, and the event is reloaded so
                // the video list and menu items match.
                if (resultCode == RESULT_OK) {
                    clearContent();
                    loadEvent(getIntent().getLongExtra(EXTRA_ID, -1), true);
                }
                break;

            case REQUEST_CODE_HAVE_DIST_CONTACT_ME:
                // Recorded whatever resultCode the email chooser returns, because the code does
                // not inspect it.
                UpdateStatisticIntentService.startService(this, StatisticType.CONTACTED_DISTRIBUTOR, mEvent.getId());
                break;

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the refresh spinner so it is not left spinning while the activity is paused.
        mSwipeRefresh.setRefreshing(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.share, menu);
        getMenuInflater().inflate(R.menu.details, menu);

        // Every event-dependent item starts hidden; onPrepareOptionsMenu reveals the right ones
        // once renderView has set mEvent and invalidated the menu.
        menu.findItem(R.id.ac_share).setVisible(false);
        menu.findItem(R.id.ac_add_to_calendar).setVisible(false);
        menu.findItem(R.id.ac_upload_video).setVisible(false);
        menu.findItem(R.id.ac_delete_video).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each branch reads mEvent; the items that lead here are shown only after an event is
        // loaded, and the super result is always returned.
        if (item.getItemId() == R.id.ac_add_to_calendar) {
            addToCalendar();
        } else if (item.getItemId() == R.id.ac_upload_video) {
            // Lets the user pick any video through ACTION_GET_CONTENT; the chosen URI comes back
            // through REQUEST_CODE_PICK_FILE and is uploaded there.
            Intent uploadNewVideo = new Intent(Intent.ACTION_GET_CONTENT);
            uploadNewVideo.setType("video/*");
            startActivityForResult(uploadNewVideo, REQUEST_CODE_PICK_FILE);

        } else if (item.getItemId() == R.id.ac_delete_video) {
            Intent deleteVideo = new Intent(this, DeleteVideosActivity.class);
            // The event ID is passed to the delete screen under the literal key "EXTRA_ID".
            deleteVideo.putExtra("EXTRA_ID", mEvent.getId());
            startActivityForResult(deleteVideo, REQUEST_CODE_DELETE_VIDEO);

        } else if (item.getItemId() == R.id.ac_share) {
            prepareShareInfo(LOADER_PREPARE_SHARE_INFO);

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rules: share shows only when mEvent is set; add-to-calendar shows unless the event has
     * ended; upload shows only when the event allows video updates; delete shows only then and
     * when at least one video exists.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // by default, we should make the share button displayed,
        menu.findItem(R.id.ac_share).setVisible(true);

        if (mEvent != null) {
            MenuItem addToCalendar = menu.findItem(R.id.ac_add_to_calendar);
            MenuItem uploadVideo = menu.findItem(R.id.ac_upload_video);
            MenuItem deleteVideo = menu.findItem(R.id.ac_delete_video);

            // Both branches show add-to-calendar; they differ only in the video items.
            if (mEvent.isCanUpdateVideoFile()) {
                boolean hasVideo = !ArrayUtils.isNullOrEmpty(mEvent.getVideoFiles());

                addToCalendar.setVisible(true);
                uploadVideo.setVisible(true);
                deleteVideo.setVisible(hasVideo);
            } else {
                addToCalendar.setVisible(true);
                uploadVideo.setVisible(false);
                deleteVideo.setVisible(false);
            }

            // An end date strictly before now hides add-to-calendar whichever branch ran above.
            if (mEvent.getEndDate() != null && mEvent.getEndDate().before(new Date())) {
                addToCalendar.setVisible(false);
            }
            menu.findItem(R.id.ac_share).setVisible(true);
        } else {
            menu.findItem(R.id.ac_share).setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    // private methods -----------------------------------------------------------------------------

    private void clearContent() {
        // initialize layout generator
        ViewGroup vg = findViewById(R.id.events_detail_content);
        // The generator only appends, so without emptying the container a refresh or reload would
        // duplicate every section.
        vg.removeAllViews();
        mLayoutGenerator = new DetailsLayoutGenerator(this, vg);
    }

    /**
     * restartLoader discards any loader already running under LOADER_GET_EVENT, so a refresh or a
     * reload after an upload or delete fetches anew instead of reusing an earlier result.
     */
    private void loadEvent(long eventId, boolean showLoading) {
        if (showLoading) {
            showScreenLoadingIndicator();
        }

        Bundle extras = new Bundle();
        extras.putLong("id", eventId);

        LoaderManager loaderManager = LoaderManager.getInstance(this);
        loaderManager.restartLoader(LOADER_GET_EVENT, extras, new SimpleLoaderCallbacks<EventInfo>() {
            @Override
            public void onLoadSuccess(Loader<EventInfo> loader, EventInfo data) {
                // The loader is destroyed once its result is used, so the finished loader and its
                // event are not kept around after rendering.
                LoaderManager.getInstance(EventDetailActivity.this).destroyLoader(LOADER_GET_EVENT);
                clearContent();
                EventDetailActivity.this.renderView(data);
                dismissLoadingIndicator();
                mSwipeRefresh.setRefreshing(false);
            }

            @Override
            public void onLoadError(Loader<EventInfo> loader, Exception error) {
                // Any load error closes the screen after a timeout toast, whatever the exception
                // was.
                dismissLoadingIndicator();
                Toast.makeText(EventDetailActivity.this, R.string.message_connection_timeout, Toast.LENGTH_SHORT).show();
                EventDetailActivity.this.finish();
            }

            @Override
            public Loader<EventInfo> onCreateLoader(int id, Bundle args) {
                // The ID comes from the bundle built in loadEvent, not straight from the intent.
                return new ViewEventLoaderTask(EventDetailActivity.this, args.getLong("id"));
            }

            @Override
            public void onLoaderReset(Loader loader) {
            }
        });
    }

    /**
     * Fills the header views, the optional action block, the body text, the information table and
     * downloads. hasBasicInformationFields records whether the action block was added so that a
     * spacer separates it from the body.
     */
    private void renderView(EventInfo eventInfo) {
        boolean hasBasicInformationFields = false;
        if (eventInfo != null) {
            mEvent = eventInfo;
            mScrollView.setVisibility(View.VISIBLE);
            // Reset so the bar counts as hidden again and updateBottomSpace's show animation can
            // run for the new content.
            mIsBottomActionsContainerUp = true;

            // Triggers onPrepareOptionsMenu again, now with mEvent set.
            invalidateOptionsMenu();

            // we print JoinNow and registration fields only for event that ends after current date
            if (mEvent.getEndDate() != null) {
                Calendar endDate = Calendar.getInstance();
                endDate.setTime(mEvent.getEndDate());
                // compareTo of 0 or more means the event ends now or later; past events get no
                // buttons or registration rows. Example: an end date of yesterday compares
                // negative and skips this block.
                if (endDate.compareTo(Calendar.getInstance()) >= 0) {
                    // get registration method
                    RegistrationMethod registrationMethod = mEvent.getRegistrationMethod();

                    // show/hide button container
                    mButtonsContainer.setVisibility(View.GONE);
                    updateBottomSpace();

                    // show Register/JoinNow button according to registration method
                    if (registrationMethod == RegistrationMethod.InAppRegistration) {
                        mLeftButton.setText(getString(R.string.register_now));
                        mLeftButton.setOnClickListener(view -> new RegisterAttendeeTask(EventDetailActivity.this, onRegisterAttendeeTask, REGISTER_ATTENDEE_TASK).execute(mEvent.getId()));
                        mLeftButtonContainer.setVisibility(View.VISIBLE);

                        if (!TextUtils.isEmpty(mEvent.getWebExURL())) {
                            mRightButton.setText(R.string.join_webex);
                            mRightButton.setOnClickListener(view -> openWebEx());
                            mRightButtonContainer.setVisibility(View.VISIBLE);
                            mButtonSpaceCenter.setVisibility(View.VISIBLE);
                        } else {
                            mRightButtonContainer.setVisibility(View.GONE);
                            mButtonSpaceCenter.setVisibility(View.GONE);
                        }
                        mButtonsContainer.setVisibility(View.VISIBLE);
                        updateBottomSpace();

                    } else if (registrationMethod == RegistrationMethod.NoRegistration && !TextUtils.isEmpty(mEvent.getWebExURL())) {
                        mLeftButtonContainer.setVisibility(View.GONE);
                        mRightButton.setText(R.string.join_webex);
                        mRightButton.setOnClickListener(view -> openWebEx());

                        mRightButtonContainer.setVisibility(View.VISIBLE);
                        mButtonSpaceCenter.setVisibility(View.GONE);
                        mButtonsContainer.setVisibility(View.VISIBLE);
                        updateBottomSpace();
                    }

                    // A registered event only gets the registered marker; the external-website
                    // rows are built only for unregistered events.
                    if (mEvent.isRegistered()) {
                        updateRegistrationState();

                    } else if (registrationMethod == RegistrationMethod.ExternalWebsiteRegistration) {
                        hasBasicInformationFields = true;

                        // Action rows go into a plain section with zero padding, closed by
                        // endPlain at the end of this branch.
                        mLayoutGenerator.beginPlain().setPadding(0, 0, 0, 0);

                        // registration URL
                        boolean canDisplayHaveDistContactMe = false;
                        // Both the registration-site and email-link rows require a registration
                        // URL; canDisplayHaveDistContactMe becomes true only then and is passed to
                        // the contact row below.
                        if (!TextUtils.isEmpty(mEvent.getRegistrationURL())) {
                            // - label: Go to Registration Site
                            // - action: navigate to the registration URL
                            String label = getResources().getString(R.string.go_to_registration_website);
                            mGoToRegistrationWebsiteAction = mLayoutGenerator.addAction(R.drawable.ic_register_website_selector, label, false, view -> {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mEvent.getRegistrationURL())));
                                // The VISITED_WEBSITE statistic is recorded right after the
                                // browser intent is started.
                                UpdateStatisticIntentService.startService(this, StatisticType.VISITED_WEBSITE, mEvent.getId());
                            });

                            // - label: Email Registration Link
                            canDisplayHaveDistContactMe = true;

                            label = getResources().getString(R.string.email_registration_link);
                            mEmailRegistrationLinkAction = mLayoutGenerator.addAction(R.drawable.ic_email_register_link_selector, label, true, view -> {
                                // This row only records EMAILED_LINK and shows the sent toast; no
                                // email is composed here.
                                UpdateStatisticIntentService.startService(this, StatisticType.EMAILED_LINK, mEvent.getId());
                                Toast.makeText(EventDetailActivity.this, getResources().getString(R.string.email_sent), Toast.LENGTH_SHORT).show();
                            });
                        }

                        // - label: [have_distributor_contact_me | have_cisco_contact_me | blank]
                        // - action: email the event contact
                        String have_distributor_contact_me = "";
                        // The label depends on the event source; any other source leaves it as an
                        // empty string.
                        if (mEvent.getEventSource() == EventSource.Distributor) {
                            have_distributor_contact_me = getResources().getString(R.string.have_distributor_contact_me);
                        } else if (mEvent.getEventSource() == EventSource.Cisco) {
                            have_distributor_contact_me = getResources().getString(R.string.have_cisco_contact_me);
                        }
                        mLayoutGenerator.addAction(R.drawable.ic_have_distributor_contact_me_selector, have_distributor_contact_me, canDisplayHaveDistContactMe, view -> {
                            performGetHaveDistributorEmail();
                        });

                        // case 1:
                        // - label: Add to Calendar
                        // - action: open a window to allow registering event to default calendar program on user device
                        // case 2: if event is already passed, do not display
                        if (!mEvent.getEndDate().before(new Date())) {
                            String addToCalLabel = getResources().getString(R.string.add_to_calendar);
                            mLayoutGenerator.addAction(R.drawable.ic_add_to_calendar_selector, addToCalLabel, true, view -> addToCalendar());
                        }

                        // - label: Join WebEx
                        // - action: navigate to the WebEx URL
                        if (!TextUtils.isEmpty(mEvent.getWebExURL())) {
                            String webExLabel = getResources().getString(R.string.join_webex);
                            mLayoutGenerator.addAction(R.drawable.ic_join_webex_selector, webExLabel, true, view -> openWebEx());
                        }
                        mLayoutGenerator.endPlain();
                    }
                }
            }

            // extract resources
            Resources res = getResources();

            // print title
            TextView title = findViewById(R.id.detail_event_list_title);
            title.setText(mEvent.getTitle());

            // print logo image
            ImageView logo = findViewById(R.id.logo);
            // The source-specific placeholder is shown at once and reused for the loading, failure
            // and empty-URL states below.
            int placeHolderResId = eventInfo.getEventSource().getEventsPlaceHolderResId();
            logo.setImageResource(placeHolderResId);

            // logoUrl stays null unless the event source supplies an image, in which case only the
            // placeholder remains.
            String logoUrl = null;
            ImageSize imageSize;
            int width = getResources().getDimensionPixelSize(R.dimen.event_logo_width);
            int height = getResources().getDimensionPixelSize(R.dimen.event_logo_height);
            float radius = getResources().getDimension(R.dimen.event_dist_logo_round_corner_radius);

            // create bitmap displayer
            RoundedBitmapDisplayer roundedBitmapDisplayer = null;
            // Distributor logos get rounded corners through RoundedBitmapDisplayer; Cisco events
            // use the architecture icon without it; other sources keep the placeholder.
            switch (eventInfo.getEventSource()) {
                case Distributor:
                    if (mEvent.getDistributorLogo() != null) {
                        imageSize = ImageSizeUtils.getImageSize(ImageSizeUtils.ImageType.DistributorLogo2, width, height);
                        logoUrl = mEvent.getDistributorLogo().getRemoteFileUrl(imageSize);
                        roundedBitmapDisplayer = new RoundedBitmapDisplayer(radius);
                    }
                    break;

                case Cisco:
                    FileInfo logoImage = mEvent.getArchitectureIcon();
                    if (logoImage != null) {
                        imageSize = ImageSizeUtils.getImageSize(ImageSizeUtils.ImageType.ArchitectureIcon, width, height);
                        logoUrl = logoImage.getRemoteFileUrl(imageSize);
                    }
                    break;

                default:
                    break;
            }

            // load image
            if (!TextUtils.isEmpty(logoUrl)) {
                // The placeholder bitmap is wrapped in a RoundedCornerDrawable for the loading
                // state, so it already shows the corner radius before the image arrives.
                Bitmap s = BitmapFactory.decodeResource(getResources(), placeHolderResId);
                DisplayImageOptions.Builder builder = ImageLoaderUtils.getDefaultBuilder()
                  .showImageOnLoading(new RoundedCornerDrawable(s, radius))
                  .showImageOnFail(placeHolderResId)
                  .showImageForEmptyUri(placeHolderResId);

                if (roundedBitmapDisplayer != null) {
                    builder.displayer(roundedBitmapDisplayer);
                }
                ImageLoader.getInstance().displayImage(logoUrl, logo, builder.build());
            }

            // background image
            if (mEvent.getBackgroundImage() != null) {
                // The background uses the fixed M1L size and is blurred by BlurredBitmapDisplayer
                // with a radius taken from resources.
                int blurRadius = getResources().getInteger(R.integer.event_dist_blur_radius);
                DisplayImageOptions options = ImageLoaderUtils.getDefaultBuilder()
                  .displayer(new BlurredBitmapDisplayer(this, blurRadius))
                  .build();

                ImageView backgroundImage = findViewById(R.id.backgroundImage);
                ImageLoader.getInstance().displayImage(mEvent.getBackgroundImage().getRemoteFileUrl(ImageSize.M1L), backgroundImage, options);
            }

            // Both badges are reset first because this view is reused across reloads; at most one
            // is then shown, by event type.
            findViewById(R.id.event_list_exclusive_img).setVisibility(View.GONE);
            findViewById(R.id.event_list_broadcast_img).setVisibility(View.GONE);
            switch (mEvent.getEventType()) {
                case CommunityEvent:
                    findViewById(R.id.event_list_exclusive_img).setVisibility(View.VISIBLE);
                    break;

                case BroadcastEvent:
                    findViewById(R.id.event_list_broadcast_img).setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }

            // print category
            TextView category = findViewById(R.id.detail_event_list_category);
            // The category line needs an architecture ID and shows "architecture / first
            // category", e.g. "A / B", or just the architecture name when the first category name
            // is empty. The remaining categories go to the table below.
            if (mEvent.getArchitectureId() != null) {
                String architectureName = mEvent.getArchitectureName();
                String categoryName = ArrayUtils.isNullOrEmpty(mEvent.getCategories()) ? null : mEvent.getCategories().get(0).getName();
                if (!TextUtils.isEmpty(categoryName)) {
                    category.setText(String.format("%s / %s", architectureName, categoryName));
                } else {
                    category.setText(architectureName);
                }
                category.setVisibility(View.VISIBLE);
            } else {
                category.setVisibility(View.GONE);
            }

            // distributor
            TextView distributor = findViewById(R.id.detail_event_list_distributor);
            if (!TextUtils.isEmpty(mEvent.getOwnerCompanyName())) {
                distributor.setText(mEvent.getOwnerCompanyName());
                distributor.setVisibility(View.VISIBLE);
            } else {
                distributor.setVisibility(View.GONE);
            }

            // delivery type
            TextView deliveryType = findViewById(R.id.detail_event_list_delivery_type);
            // Delivery type is shown only when both its ID and its name are present.
            if (mEvent.getDeliveryTypeId() == null || TextUtils.isEmpty(mEvent.getDeliveryTypeName())) {
                deliveryType.setVisibility(View.GONE);
            } else {
                deliveryType.setText(mEvent.getDeliveryTypeName());
                deliveryType.setVisibility(View.VISIBLE);
            }

            // print date
            TextView date = findViewById(R.id.detail_event_list_date);
            if (mEvent.getStartDate() != null) {
                date.setText(DateFormatUtils.formatEventDate(EventDetailActivity.this, mEvent.getStartDate()));
                date.setVisibility(View.VISIBLE);
            } else {
                date.setVisibility(View.GONE);
            }

            // print duration
            TextView duration = findViewById(R.id.duration);
            if (!TextUtils.isEmpty(mEvent.getDuration())) {
                duration.setText(mEvent.getDuration());
                duration.setVisibility(View.VISIBLE);
            } else {
                duration.setVisibility(View.GONE);
            }

            // video play button
            ImageView videoPlayButton = findViewById(R.id.event_details_video_play_button);
            // The play button appears only when the event has video files, and it opens all of
            // them in viewVideo.
            if (!ArrayUtils.isNullOrEmpty(mEvent.getVideoFiles())) {
                videoPlayButton.setOnClickListener(view -> {
                    viewVideo();
                });
                videoPlayButton.setVisibility(View.VISIBLE);
            } else {
                videoPlayButton.setVisibility(View.GONE);
            }

            // content
            if (hasBasicInformationFields) {
                // The spacer is added only when the action block was rendered above.
                mLayoutGenerator.addSpace();
            }

            mLayoutGenerator.beginPlain();
            {
                // The handle is linkified and prefixed with its label; tapping the field starts
                // the Twitter share loader.
                String twitterHandle = DetailsLayoutGenerator.getTwitterHandle(mEvent);
                if (!TextUtils.isEmpty(twitterHandle)) {
                    TextView twitterField = mLayoutGenerator.addField(mLayoutGenerator.linkifyText(twitterHandle));
                    twitterField.setText(TextUtils.concat(getString(R.string.twitter), ": ", twitterField.getText()));
                    twitterField.setOnClickListener(v -> prepareShareInfo(LOADER_PREPARE_SHARE_INFO_FOR_TWITTER));

                    mLayoutGenerator.refineHashTagViewMargin(twitterField);
                }

                // Same pattern as Twitter, using the Weibo share loader.
                String weiboHandle = DetailsLayoutGenerator.getWeiboHandle(mEvent);
                if (!TextUtils.isEmpty(weiboHandle)) {
                    TextView weiboField = mLayoutGenerator.addField(mLayoutGenerator.linkifyText(weiboHandle));
                    weiboField.setText(TextUtils.concat(getString(R.string.weibo), ": ", weiboField.getText()));
                    weiboField.setOnClickListener(v -> prepareShareInfo(LOADER_PREPARE_SHARE_INFO_FOR_WEIBO));

                    mLayoutGenerator.refineHashTagViewMargin(weiboField);
                }

                StringUtils.takeNonBlankText(mEvent.getAbstractInfo(), text -> mLayoutGenerator.addField(text, Linkify.WEB_URLS));

                // Extra text is added hidden, followed by a toggle link; both get the same top
                // margin from the detail_more_margin_top dimension.
                StringUtils.takeNonBlankText(mEvent.getMore(), text -> {
                    // get margin between "description" and "more", this will be used later
                    int marginTopForMore = getResources().getDimensionPixelSize(R.dimen.detail_more_margin_top);

                    // add "More" field, hide it from the beginning
                    TextView moreField = mLayoutGenerator.addField(text);
                    moreField.setVisibility(View.GONE);

                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) moreField.getLayoutParams();
                    lp.topMargin = marginTopForMore;

                    // add 'Show More' link
                    TextView showMore = mLayoutGenerator.addField(mLayoutGenerator.linkifyText(getString(R.string.show_more)));
                    lp = (LinearLayout.LayoutParams) showMore.getLayoutParams();
                    lp.topMargin = marginTopForMore;

                    // for everytime 'Show more' is clicked, toggle then
                    showMore.setOnClickListener(v -> {

                        // visible holds the new state; each tap flips the field and swaps the link
                        // text between show more and show less.
                        boolean visible = moreField.getVisibility() != View.VISIBLE;
                        moreField.setVisibility(visible ? View.VISIBLE : View.GONE);
                        showMore.setText(mLayoutGenerator.linkifyText(getString(visible ? R.string.show_less : R.string.show_more)));
                    });

                });

            }
            mLayoutGenerator.endPlain();

            // table of detail information
            mLayoutGenerator.addHeading(getString(R.string.upper_case_event_information));
            mLayoutGenerator.beginTable();
            {
                // location
                String location = StringUtils.join(", ", true, mEvent.getAddress(), mEvent.getCity(), mEvent.getState(), mEvent.getCountry());
                // An empty joined string means there is no address part to show, so the row is
                // skipped.
                if (location.length() > 0) {
                    TextView locationView = mLayoutGenerator.addTableRow(getString(R.string.location), mLayoutGenerator.linkifyText(location));

                    // open in a map app
                    final String locationStr = Uri.encode(location, ", ").replaceAll(" ", "+");
                    locationView.setOnClickListener(view -> {
                        String geoLocationStr = String.format("geo:0,0?q=%s", locationStr);
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(geoLocationStr)));
                    });
                }

                // delivery type
                if (mEvent.getDeliveryTypeId() != null) {
                    StringUtils.takeNonBlankText(mEvent.getDeliveryTypeName(), text -> mLayoutGenerator.addTableRow(getString(R.string.delivery_type), text));
                }

                // other categories
                ArrayList<Category> categories = mEvent.getCategories();
                // The first category already appears in the header line, so this row starts at
                // index 1. Example: [A, B, C] gives "B, C"; a single category gives no row.
                if (categories != null && categories.size() > 1) {
                    StringBuilder builder = new StringBuilder(categories.get(1).getName());
                    for (int i = 2; i < categories.size(); i++) {
                        builder.append(", ").append(categories.get(i).getName());
                    }

                    mLayoutGenerator.addTableRow(getString(R.string.other_categories), builder.toString());
                }

                // vertical market
                StringUtils.takeNonBlankText(mEvent.getVerticalMarketName(), text -> mLayoutGenerator.addTableRow(getString(R.string.vertical_market), text));

                // communities
                ArrayList<Community> communities = mEvent.getCommunities();
                // Community names are joined with ", " while empty names are skipped. Example: [X,
                // Y, Z] gives "X, Y, Z".
                if (ArrayUtils.hasData(communities)) {
                    StringBuilder communitiesBuilder = new StringBuilder();

                    String text = communities.get(0).getName();
                    if (!TextUtils.isEmpty(text)) {
                        communitiesBuilder.append(text);
                    }

                    for (int i = 1; i < communities.size(); i++) {
                        text = communities.get(i).getName();
                        if (!TextUtils.isEmpty(text)) {
                            communitiesBuilder.append(", ").append(text);
                        }
                    }
                    mLayoutGenerator.addTableRow(getString(R.string.communities), communitiesBuilder.toString());
                }

                // audience
                StringUtils.takeNonBlankText(mEvent.getAudience(), text -> mLayoutGenerator.addTableRow(getString(R.string.audience), text));

                // prerequisite
                StringUtils.takeNonBlankText(mEvent.getPreRequisite(), text -> mLayoutGenerator.addTableRow(getString(R.string.prerequisite), text));

                // jabber
                StringUtils.takeNonBlankText(mEvent.getJabberURL(), text -> mLayoutGenerator.addTableRow(getString(R.string.jabber), text, Linkify.WEB_URLS));

                // webex
                Date currentDate = new Date();
                // && binds tighter than ||, so the WebEx row appears only after the event: the end
                // date is past, or there is no end date and the start date is past.
                if (mEvent.getEndDate() == null && mEvent.getStartDate() != null && mEvent.getStartDate().before(currentDate) ||
                  mEvent.getEndDate() != null && mEvent.getEndDate().before(currentDate)) {
                    StringUtils.takeNonBlankText(mEvent.getWebExURL(), text -> mLayoutGenerator.addTableRow(getString(R.string.webex), mLayoutGenerator.linkifyText(text)).setOnClickListener(view -> openWebEx()));
                }

                // contact
                if (!TextUtils.isEmpty(mEvent.getContactName()) ||
                        !TextUtils.isEmpty(mEvent.getDisplayContactPhone()) ||
                        !TextUtils.isEmpty(mEvent.getContactExt()) ||
                        !TextUtils.isEmpty(mEvent.getContactEmail())) {
                    mLayoutGenerator.addContactRow(getString(R.string.contact),
                            mEvent.getContactName(),
                            mEvent.getDisplayContactPhone(),
                            mEvent.getContactExt(),
                            mEvent.getContactEmail()
                    );
                }
            }
            mLayoutGenerator.endTable();

            // downloads
            ArrayList<FileInfo> files = mEvent.getFiles();
            if (ArrayUtils.hasData(files)) {
                // The downloads heading and section are added only when the event has files.
                mLayoutGenerator.addHeading(res.getString(R.string.upper_case_downloads));

                mLayoutGenerator.beginPlain().setPadding(0, 0, 0, 0);
                mLayoutGenerator.addDownloadsField(mEvent.getFiles());
                mLayoutGenerator.endPlain();
            }

            // update statistic
            UpdateStatisticIntentService.startService(this, StatisticType.VIEWED_PAGE, mEvent.getId());

            // finally, we must remove the last divider to make it look good, when we had reached the end of this screen
            mLayoutGenerator.removeLastDivider();

        } else {
            // With no event, the scroll view and bar are hidden only if nothing was loaded before;
            // otherwise mEvent keeps the previous event for the menu and actions.
            Toast.makeText(this, R.string.message_connection_timeout, Toast.LENGTH_LONG).show();
            // Disable view if the event has no information
            if (mEvent == null) {
                mScrollView.setVisibility(View.GONE);
                mButtonsContainer.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Sizes a spacer under the content to the bar's height so the last content can scroll clear of
     * the bar; a hidden bar sets the spacer to 0.
     */
    private void updateBottomSpace() {
        if (mButtonsContainer.getVisibility() == View.VISIBLE) {
            mButtonsContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    // Ensure you call it only once :
                    if (mButtonsContainer.getHeight() > 0) {
                        ViewGroup.LayoutParams lp = mBottomSpace.getLayoutParams();
                        lp.height = mButtonsContainer.getHeight();
                        mBottomSpace.setLayoutParams(lp);

                        mButtonsContainer.setTranslationY(mButtonsContainer.getHeight());
                        mButtonsContainer.post(() -> updateBottomActionsContainerVisibility(true));

                        // The listener is removed after the first measured pass so later layouts
                        // do not reset the translation.
                        mButtonsContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });

        } else {
            ViewGroup.LayoutParams lp = mBottomSpace.getLayoutParams();
            lp.height = 0;
            mBottomSpace.setLayoutParams(lp);
        }
    }

    /**
     * Update the registration state based on if currently registered.
     * <p/>
     * This will alter the visibility of the registered Join Now button and the registered checkbox based on the currently set registration status.
     */
    private void updateRegistrationState() {
        // The left container is shown in both states; registration swaps the button for the marker
        // and hides the registration rows if they exist.
        mLeftButtonContainer.setVisibility(View.VISIBLE);
        if (mEvent.isRegistered()) {
            mLeftButton.setVisibility(View.GONE);
            mRegisteredContainer.setVisibility(View.VISIBLE);

            if (mEmailRegistrationLinkAction != null) {
                mEmailRegistrationLinkAction.setVisibility(View.GONE);
            }

            if (mGoToRegistrationWebsiteAction != null) {
                mGoToRegistrationWebsiteAction.setVisibility(View.GONE);
            }
        } else {
            mLeftButton.setVisibility(View.VISIBLE);
            mRegisteredContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the event ID as a string; the result goes to onGetHaveDistributorEmailTask, which
     * composes the email.
     */
    protected void performGetHaveDistributorEmail() {
        GetHaveDistributorEmailTask task = new GetHaveDistributorEmailTask(this, onGetHaveDistributorEmailTask, false, GET_HAVE_DISTRIBUTOR_EMAIL_TASK);
        task.execute(String.valueOf(mEvent.getId()));
    }

    private void viewVideo() {
        // get all video list
        ArrayList<FileInfo> videos = mEvent.getVideoFiles();
        // Opens the viewer with the full video list; with no videos nothing happens.
        if (!ArrayUtils.isNullOrEmpty(videos)) {
            Intent videoIntent = VideoViewerActivity.createIntentFromFileInfo(this, videos);
            startActivity(videoIntent);
        }
    }

    /**
     * Builds the appointment from mEvent: the URL text holds a WebEx line and a Jabber line joined
     * by a newline when present, reminders are off, and start and end are set as epoch
     * milliseconds only when those dates exist.
     */
    private void addToCalendar() {
        String url = "";
        if (!TextUtils.isEmpty(mEvent.getWebExURL())) {
            url = getString(R.string.webex) + ": " + mEvent.getWebExURL();
        }
        if (!TextUtils.isEmpty(mEvent.getJabberURL())) {
            url += "\n" + getString(R.string.jabber) + ": " + mEvent.getJabberURL();
        }

        Appointment event = new Appointment()
                .setTitle(mEvent.getTitle())
                .setLocation(mEvent.getAddress())
                .setUrl(url)
                .setNeedReminder(false);

        if (mEvent.getStartDate() != null) {
            event.setStartDate(mEvent.getStartDate().getTime());
        }

        if (mEvent.getEndDate() != null) {
            event.setEndDate(mEvent.getEndDate().getTime());
        }

        addToCalendar(event, true);
    }

    /**
     * checkPermission false skips the check; onRequestPermissionsResult uses that after a grant.
     * Both read and write calendar permission must be granted; otherwise the appointment is
     * cached, permission requested and nothing is added now.
     */
    private void addToCalendar(Appointment event, boolean checkPermission) {
        boolean hasCalendarPermission = !checkPermission;
        if (checkPermission) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                hasCalendarPermission = true;
            } else {
                // Ask for the permission
                mCacheAppointment = event;

                String[] STORAGE_PERMISSIONS = {
                        Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR
                };
                ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, REQUEST_CODE_READ_CALENDAR_PERMISSION);
            }
        }

        if (hasCalendarPermission) {
            try {
                // A positive returned ID counts as success; 0 or negative shows the common error,
                // and an exception is also logged through Analytics.
                long eventId = CalendarUtils.addAppointment(this, event);
                if (eventId > 0) {
                    SystemMessages.showMessage(EventDetailActivity.this, getString(R.string.m039));
                } else {
                    SystemMessages.showMessage(EventDetailActivity.this, getString(R.string.common_error));
                }
            } catch (Exception e) {
                SystemMessages.showMessage(EventDetailActivity.this, getString(R.string.common_error));
                Analytics.logError(LOG_TAG, "Cannot add an appointment.", e);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_READ_CALENDAR_PERMISSION:
                // Only the first grant result, READ_CALENDAR by the order of the request array, is
                // checked; the cached appointment is cleared either way so a later result cannot
                // reuse it.
                if (mCacheAppointment != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    addToCalendar(mCacheAppointment, false);
                } else {
                    Toast.makeText(this, R.string.message_permission_calendar_denied, Toast.LENGTH_LONG).show();
                }
                mCacheAppointment = null;
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void openWebEx() {
        // Opens the event's WebEx URL in whatever app handles ACTION_VIEW for it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mEvent.getWebExURL())));
    }


    /**
     * Shows the modal overlay and parcels mEvent into the loader arguments; loaderId picks the
     * share target.
     */
    private void prepareShareInfo(int loaderId) {
        showModalLoadingIndicator();

        Bundle extras = new Bundle();
        extras.putParcelable(EXTRA_ITEM, mEvent);

        LoaderManager loaderManager = LoaderManager.getInstance(EventDetailActivity.this);
        // initLoader would reuse a live loader with the same ID; onLoadFinished destroys each one,
        // so every share request builds fresh share info.
        loaderManager.initLoader(loaderId, extras, new PrepareEventShareCallback());
    }

    private void showScreenLoadingIndicator() {
        // Swap mode with a zero background replaces the content with the progress view; used for
        // full event loads.
        mProgressContainerView.setProgressBackgroundColor(0);
        mProgressContainerView.setDisplayMode(ProgressContainerView.DisplayMode.Swap);
        mProgressContainerView.setContentShown(false);
    }

    private void showModalLoadingIndicator() {
        // Over mode draws the progress above the content on a non-zero background, so the page
        // stays in place while sharing is prepared.
        mProgressContainerView.setProgressBackgroundColor(0xB3000000);
        mProgressContainerView.setDisplayMode(ProgressContainerView.DisplayMode.Over);
        mProgressContainerView.setContentShown(false);
    }

    private void dismissLoadingIndicator() {
        // Shows the content again, ending either loading mode.
        mProgressContainerView.setContentShown(true);
    }

    // inner and anonymous classes -----------------------------------------------------------------
    private abstract class CommonTaskCallback<T> implements TaskCallback<T> {

        /**
         * Shared error path for the three task callbacks: clear the loader and show the error;
         * each callback defines only onTaskComplete.
         */
        @Override
        public void onTaskError(Exception e) {
            dismissLoadingIndicator();
            SystemMessages.showMessage(EventDetailActivity.this, e);
        }

    }

    /**
     * One callback class serves all three share loaders; the loader ID decides where the prepared
     * ShareInfo goes.
     */
    private class PrepareEventShareCallback extends SimpleLoaderCallbacks<ShareInfo<EventInfo>> {

        @Override
        public Loader<ShareInfo<EventInfo>> onCreateLoader(int id, Bundle args) {
            // Only the menu share asks the loader for details-style share info; Twitter and Weibo
            // pass false.
            boolean isDetailsShare = id == LOADER_PREPARE_SHARE_INFO;
            return new PrepareEventShareInfoTaskLoader(EventDetailActivity.this, args.getParcelable(EXTRA_ITEM), isDetailsShare);
        }

        @Override
        public void onLoadSuccess(Loader<ShareInfo<EventInfo>> loader, ShareInfo<EventInfo> shareInfo) {
            // A null ShareInfo shares nothing and shows no message.
            if (shareInfo == null) {
                return;
            }

            switch (loader.getId()) {
                case LOADER_PREPARE_SHARE_INFO:
                    ShareUtils.shareDetails(EventDetailActivity.this, shareInfo);
                    break;

                case LOADER_PREPARE_SHARE_INFO_FOR_TWITTER:
                    ShareUtils.shareToTwitter(EventDetailActivity.this, shareInfo);
                    break;

                case LOADER_PREPARE_SHARE_INFO_FOR_WEIBO:
                    // shareToWeibo reports failure with false, which is turned into a toast.
                    boolean success = ShareUtils.shareToWeibo(EventDetailActivity.this, shareInfo);
                    if (!success) {
                        Toast.makeText(EventDetailActivity.this, getString(R.string.weibo_message_fail), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }

        @Override
        public void onLoadError(Loader<ShareInfo<EventInfo>> loader, Exception error) {
            // Share preparation errors are shown as a system message.
            SystemMessages.showMessage(EventDetailActivity.this, error);
        }

        @Override
        public void onLoadFinished(Loader<ShareInfo<EventInfo>> loader, ShareInfo<EventInfo> data) {
            // The loader is destroyed before the superclass handler runs, and the overlay is
            // dismissed afterwards, so the next share for this ID starts a new loader.
            LoaderManager.getInstance(EventDetailActivity.this).destroyLoader(loader.getId());
            super.onLoadFinished(loader, data);

            dismissLoadingIndicator();
        }

        /**
         * Nothing to release on reset; this callback holds no loader data.
         */
        @Override
        public void onLoaderReset(Loader<ShareInfo<EventInfo>> loader) {
        }
    }
}
