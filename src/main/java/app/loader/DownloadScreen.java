package app.loader;

import android.app.AlertDialog;
import android.os.Handler;

import com.weldanix.HumanJapaneseLite.R;

/**
 * Answers ContentLoadListener callbacks for the splash screen. scheduleDownload defers the launch,
 * and showNoInternetDialog shows the no-connection dialog. Both read fields that only the
 * two-argument constructor sets.
 */
public final class DownloadScreen implements ContentLoadListener
{
    /**
     * Supplies storageHelper and both SplashActivity arguments given to DelayedLaunchRunnable.
     * scheduleDownload reads no other field.
     */
    SplashActivity controller;
    /**
     * Used only as the dialog's context. scheduleDownload never reads this field, even though a
     * local there has the same name.
     */
    private SplashActivity activity;

    /**
     * pageId does not affect what is scheduled. The launch is posted to run 100 ms later, so this
     * callback returns before the launch starts.
     */
    @Override
    public final void onLoadSucceeded(String pageId)
    {
        // Both locals hold the same controller reference, so DelayedLaunchRunnable receives it in
        // its first and second positions.
        SplashActivity splashScreen = controller;
        SplashActivity activity = controller;
        // storageHelper is read now, at scheduling time. If the field is reassigned during the 100
        // ms delay, the runnable still gets the earlier value.
        DownloadStarter storageHelper = splashScreen.storageHelper;
        // The no-argument Handler binds to the calling thread's Looper. This must therefore be
        // called on a thread that has one, such as the main thread, or the Handler constructor
        // throws. The runnable later runs on that same thread.
        new Handler().postDelayed(new DelayedLaunchRunnable(activity, controller, storageHelper), 100);
    }

    /**
     * The dialog is built on the activity field, not controller. Dismissing it with the back key
     * and pressing OK go to two separate listeners, each given this screen. A change to what
     * happens after the dialog has to cover both paths.
     */
    @Override
    public final void onLoadFailed()
    {
        // show() needs activity to be a running Activity. Showing a dialog over one that has
        // already finished makes the window manager throw.
        new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle("No internet connection detected").setMessage("We were not able to connect to the internet to begin downloading files. Please verify that you have an internet connection, preferably over Wi-Fi, and try again.").setOnCancelListener(new NoInternetCancelListener(this)).setNegativeButton("OK", new ExitClickListener(this)).show();
    }

    /**
     * Each constant copies the R.id value of the same name, so view IDs can be reached through
     * this class. The names must match the layout IDs exactly, including imgBoomarkBackground and
     * imgBoomarkFlag. Renaming or removing an ID in the layouts stops this file from compiling
     * until the matching line is changed here.
     */
    public static final int browser1 = R.id.browser1;
    public static final int browser2 = R.id.browser2;
    public static final int browser3 = R.id.browser3;
    public static final int browserSecondary = R.id.browserSecondary;
    public static final int btnAction = R.id.btnAction;
    public static final int btnAbout = R.id.btnAbout;
    public static final int btnAboutCredits = R.id.btnAboutCredits;
    public static final int btnBack = R.id.btnBack;
    public static final int btnBookmarkFlag = R.id.btnBookmarkFlag;
    public static final int btnBookmarkNotes = R.id.btnBookmarkNotes;
    public static final int btnBookmarks = R.id.btnBookmarks;
    public static final int btnChapters = R.id.btnChapters;
    public static final int btnCreateUserCancel = R.id.btnCreateUserCancel;
    public static final int btnCreateUserDone = R.id.btnCreateUserDone;
    public static final int btnDismissSecondaryContent = R.id.btnDismissSecondaryContent;
    public static final int btnEditBookmarkDelete = R.id.btnEditBookmarkDelete;
    public static final int btnEditBookmarkJumpToLocation = R.id.btnEditBookmarkJumpToLocation;
    public static final int btnEditUserEditUsernameAvatar = R.id.btnEditUserEditUsernameAvatar;
    public static final int btnEditUserSwitchToThisUser = R.id.btnEditUserSwitchToThisUser;
    public static final int btnMenu = R.id.btnMenu;
    public static final int btnNext = R.id.btnNext;
    public static final int btnOtherApps = R.id.btnOtherApps;
    public static final int btnOtherShowIntermediate = R.id.btnOtherShowIntermediate;
    public static final int btnPhotoViewerClose = R.id.btnPhotoViewerClose;
    public static final int btnPreferences = R.id.btnPreferences;
    public static final int btnPrevious = R.id.btnPrevious;
    public static final int btnQuizSidebarClose = R.id.btnQuizSidebarClose;
    public static final int btnQuizSidebarSettings = R.id.btnQuizSidebarSettings;
    public static final int btnQuizTabletSidebarSettings = R.id.btnQuizTabletSidebarSettings;
    public static final int btnReviews = R.id.btnReviews;
    public static final int btnSidebarTab = R.id.btnSidebarTab;
    public static final int btnUpgrade = R.id.btnUpgrade;
    public static final int btnUsers = R.id.btnUsers;
    public static final int ctrEditUserItem = R.id.ctrEditUserItem;
    public static final int imgAboutHumanJapaneseLogo = R.id.imgAboutHumanJapaneseLogo;
    public static final int imgAvatar = R.id.imgAvatar;
    public static final int imgAvatarFrame = R.id.imgAvatarFrame;
    public static final int imgAvatarListAvatar = R.id.imgAvatarListAvatar;
    public static final int imgAvatarListAvatarShadow = R.id.imgAvatarListAvatarShadow;
    public static final int imgBoomarkBackground = R.id.imgBoomarkBackground;
    public static final int imgBoomarkFlag = R.id.imgBoomarkFlag;
    public static final int imgBrowserSnapshot1 = R.id.imgBrowserSnapshot1;
    public static final int imgBrowserSnapshot2 = R.id.imgBrowserSnapshot2;
    public static final int imgChapterListStar1 = R.id.imgChapterListStar1;
    public static final int imgChapterListStar2 = R.id.imgChapterListStar2;
    public static final int imgChapterListStar3 = R.id.imgChapterListStar3;
    public static final int imgChapterListStar4 = R.id.imgChapterListStar4;
    public static final int imgChapterListStar5 = R.id.imgChapterListStar5;
    public static final int imgCreateUserAvatar = R.id.imgCreateUserAvatar;
    public static final int imgCreateUserAvatarFrame = R.id.imgCreateUserAvatarFrame;
    public static final int imgCreateUserBottomBarBackground = R.id.imgCreateUserBottomBarBackground;
    public static final int imgCreateUserChooseUsernameBackground = R.id.imgCreateUserChooseUsernameBackground;
    public static final int imgCreateUserHJLogo = R.id.imgCreateUserHJLogo;
    public static final int imgCreateUserSelectAvatarBackground = R.id.imgCreateUserSelectAvatarBackground;
    public static final int imgCreateUserThatsItBackground = R.id.imgCreateUserThatsItBackground;
    public static final int imgCreateUserTopBackground = R.id.imgCreateUserTopBackground;
    public static final int imgCreateUserYourCurrentAvatarBackground = R.id.imgCreateUserYourCurrentAvatarBackground;
    public static final int imgFooter = R.id.imgFooter;
    public static final int imgMasterTheQuestionCheckpoint1 = R.id.imgMasterTheQuestionCheckpoint1;
    public static final int imgMasterTheQuestionCheckpoint2 = R.id.imgMasterTheQuestionCheckpoint2;
    public static final int imgMasterTheQuestionCheckpoint3 = R.id.imgMasterTheQuestionCheckpoint3;
    public static final int imgMasterTheQuestionConsecutiveCorrectLeft = R.id.imgMasterTheQuestionConsecutiveCorrectLeft;
    public static final int imgMasterTheQuestionConsecutiveCorrectMiddle = R.id.imgMasterTheQuestionConsecutiveCorrectMiddle;
    public static final int imgMasterTheQuestionConsecutiveCorrectRight = R.id.imgMasterTheQuestionConsecutiveCorrectRight;
    public static final int imgMasterTheQuestionMasterOff = R.id.imgMasterTheQuestionMasterOff;
    public static final int imgMasterTheQuestionMasterOn = R.id.imgMasterTheQuestionMasterOn;
    public static final int imgMasterTheQuestionMostEverConsecutiveCorrectLeft = R.id.imgMasterTheQuestionMostEverConsecutiveCorrectLeft;
    public static final int imgMasterTheQuestionMostEverConsecutiveCorrectMiddle = R.id.imgMasterTheQuestionMostEverConsecutiveCorrectMiddle;
    public static final int imgMasterTheQuestionMostEverConsecutiveCorrectRight = R.id.imgMasterTheQuestionMostEverConsecutiveCorrectRight;
    public static final int imgMasterTheQuestionProgressBackground = R.id.imgMasterTheQuestionProgressBackground;
    public static final int imgMasterTheQuestionText = R.id.imgMasterTheQuestionText;
    public static final int imgProgressBar = R.id.imgProgressBar;
    public static final int imgProgressBarFrame = R.id.imgProgressBarFrame;
    public static final int imgReviewListStar1 = R.id.imgReviewListStar1;
    public static final int imgReviewListStar2 = R.id.imgReviewListStar2;
    public static final int imgReviewListStar3 = R.id.imgReviewListStar3;
    public static final int imgReviewListStar4 = R.id.imgReviewListStar4;
    public static final int imgReviewListStar5 = R.id.imgReviewListStar5;
    public static final int imgSidebarAvatarPane = R.id.imgSidebarAvatarPane;
    public static final int imgSidebarBookmarkPane = R.id.imgSidebarBookmarkPane;
    public static final int imgSidebarButtonPane = R.id.imgSidebarButtonPane;
    public static final int imgSidebarChapterPane = R.id.imgSidebarChapterPane;
    public static final int imgSidebarLogo = R.id.imgSidebarLogo;
    public static final int imgSplashPhoto = R.id.imgSplashPhoto;
    public static final int imgSplashTop = R.id.imgSplashTop;
    public static final int imgUserListAvatar = R.id.imgUserListAvatar;
    public static final int imgUserListAvatarFrame = R.id.imgUserListAvatarFrame;
    public static final int listview_background_shape = R.id.listview_background_shape;
    public static final int pnlAboutCenteringView = R.id.pnlAboutCenteringView;
    public static final int pnlAvatarList = R.id.pnlAvatarList;
    public static final int pnlAvatarListAvatarFrame = R.id.pnlAvatarListAvatarFrame;
    public static final int pnlAvatarListAvatarOverlay = R.id.pnlAvatarListAvatarOverlay;
    public static final int pnlBookmark = R.id.pnlBookmark;
    public static final int pnlBookmarkListItemBottomDivider = R.id.pnlBookmarkListItemBottomDivider;
    public static final int pnlBookmarkListItemOutermostContainer = R.id.pnlBookmarkListItemOutermostContainer;
    public static final int pnlBookmarksList = R.id.pnlBookmarksList;
    public static final int pnlBrowserContainer = R.id.pnlBrowserContainer;
    public static final int pnlChapterListBottomSeparator = R.id.pnlChapterListBottomSeparator;
    public static final int pnlChapterListItemOutermostContainer = R.id.pnlChapterListItemOutermostContainer;
    public static final int pnlChapterListVerticalSeparator = R.id.pnlChapterListVerticalSeparator;
    public static final int pnlChaptersList = R.id.pnlChaptersList;
    public static final int pnlCreateUserBottom = R.id.pnlCreateUserBottom;
    public static final int pnlCreateUserMiddle = R.id.pnlCreateUserMiddle;
    public static final int pnlCreateUserTop = R.id.pnlCreateUserTop;
    public static final int pnlDummy = R.id.pnlDummy;
    public static final int pnlFooter = R.id.pnlFooter;
    public static final int pnlFooterSecondary = R.id.pnlFooterSecondary;
    public static final int pnlMainScreenOutermostContainer = R.id.pnlMainScreenOutermostContainer;
    public static final int pnlMasterTheQuestion = R.id.pnlMasterTheQuestion;
    public static final int pnlMasterTheQuestionVertical = R.id.pnlMasterTheQuestionVertical;
    public static final int pnlMasterTheQuestionVerticalSpacer1 = R.id.pnlMasterTheQuestionVerticalSpacer1;
    public static final int pnlMenuHeader = R.id.pnlMenuHeader;
    public static final int pnlMoveableSidebar = R.id.pnlMoveableSidebar;
    public static final int pnlOtherAppsMain = R.id.pnlOtherAppsMain;
    public static final int pnlPhotoViewerContainer = R.id.pnlPhotoViewerContainer;
    public static final int pnlPreferenceScrollingContentOutermost = R.id.pnlPreferenceScrollingContentOutermost;
    public static final int pnlPreferencesScrollingContainer = R.id.pnlPreferencesScrollingContainer;
    public static final int pnlQuizSidebar = R.id.pnlQuizSidebar;
    public static final int pnlReviewListBottomSeparator = R.id.pnlReviewListBottomSeparator;
    public static final int pnlReviewListItemOutermostContainer = R.id.pnlReviewListItemOutermostContainer;
    public static final int pnlReviewListVerticalSeparator = R.id.pnlReviewListVerticalSeparator;
    public static final int pnlReviewsList = R.id.pnlReviewsList;
    public static final int pnlSneakPeekBanner = R.id.pnlSneakPeekBanner;
    public static final int pnlSplashHairlineSeparator = R.id.pnlSplashHairlineSeparator;
    public static final int pnlSplashMainContentAreaSimulator = R.id.pnlSplashMainContentAreaSimulator;
    public static final int pnlSplashOutermost = R.id.pnlSplashOutermost;
    public static final int pnlSplashSidebarSimulator = R.id.pnlSplashSidebarSimulator;
    public static final int pnlUserListItemBottomDivider = R.id.pnlUserListItemBottomDivider;
    public static final int pnlUserListItemOutermostContainer = R.id.pnlUserListItemOutermostContainer;
    public static final int pnlUsersList = R.id.pnlUsersList;
    public static final int rdoPreferencesLarge = R.id.rdoPreferencesLarge;
    public static final int rdoPreferencesMedium = R.id.rdoPreferencesMedium;
    public static final int rdoPreferencesRoamFreely = R.id.rdoPreferencesRoamFreely;
    public static final int rdoPreferencesSmall = R.id.rdoPreferencesSmall;
    public static final int rdoPreferencesTextSizeGroup = R.id.rdoPreferencesTextSizeGroup;
    public static final int rdoPreferencesUnlockAsYouGo = R.id.rdoPreferencesUnlockAsYouGo;
    public static final int rdoPreferencesUnlockingGroup = R.id.rdoPreferencesUnlockingGroup;
    public static final int scrBookmarksList = R.id.scrBookmarksList;
    public static final int scrChaptersList = R.id.scrChaptersList;
    public static final int scrMenuMain = R.id.scrMenuMain;
    public static final int scrReviewsList = R.id.scrReviewsList;
    public static final int scrSelectAvatarList = R.id.scrSelectAvatarList;
    public static final int scrUsersList = R.id.scrUsersList;
    public static final int txtAboutBuildNumber = R.id.txtAboutBuildNumber;
    public static final int txtAboutCopyright = R.id.txtAboutCopyright;
    public static final int txtAboutProductName = R.id.txtAboutProductName;
    public static final int txtBookmarkHeader = R.id.txtBookmarkHeader;
    public static final int txtBookmarkListItemLocation = R.id.txtBookmarkListItemLocation;
    public static final int txtBookmarkListItemNote = R.id.txtBookmarkListItemNote;
    public static final int txtBookmarkNotes = R.id.txtBookmarkNotes;
    public static final int txtChapterListChapterName = R.id.txtChapterListChapterName;
    public static final int txtChapterListChapterNotes = R.id.txtChapterListChapterNotes;
    public static final int txtChapterName = R.id.txtChapterName;
    public static final int txtChooseUsername = R.id.txtChooseUsername;
    public static final int txtEditBookmarkLocation = R.id.txtEditBookmarkLocation;
    public static final int txtEditBookmarkNotes = R.id.txtEditBookmarkNotes;
    public static final int txtExperiencePoints = R.id.txtExperiencePoints;
    public static final int txtLevel = R.id.txtLevel;
    public static final int txtMasterTheQuestionExperiencePointsEarned = R.id.txtMasterTheQuestionExperiencePointsEarned;
    public static final int txtMenuTitle = R.id.txtMenuTitle;
    public static final int txtPageNumber = R.id.txtPageNumber;
    public static final int txtPhotoViewerCaption = R.id.txtPhotoViewerCaption;
    public static final int txtPhotoViewerNumber = R.id.txtPhotoViewerNumber;
    public static final int txtPreferencesChapterUnlockingBlurb = R.id.txtPreferencesChapterUnlockingBlurb;
    public static final int txtPreferencesChapterUnlockingHeader = R.id.txtPreferencesChapterUnlockingHeader;
    public static final int txtPreferencesTextSizeBlurb = R.id.txtPreferencesTextSizeBlurb;
    public static final int txtPreferencesTextSizeHeader = R.id.txtPreferencesTextSizeHeader;
    public static final int txtRank = R.id.txtRank;
    public static final int txtReviewListReviewName = R.id.txtReviewListReviewName;
    public static final int txtReviewListReviewNotes = R.id.txtReviewListReviewNotes;
    public static final int txtReviewListReviewStarsDescription = R.id.txtReviewListReviewStarsDescription;
    public static final int txtSelectAvatar = R.id.txtSelectAvatar;
    public static final int txtStatus = R.id.txtStatus;
    public static final int txtThatsItBlurb = R.id.txtThatsItBlurb;
    public static final int txtThatsItHeader = R.id.txtThatsItHeader;
    public static final int txtUserListExperiencePoints = R.id.txtUserListExperiencePoints;
    public static final int txtUserListLevel = R.id.txtUserListLevel;
    public static final int txtUserListLoggedOnIndicator = R.id.txtUserListLoggedOnIndicator;
    public static final int txtUserListRank = R.id.txtUserListRank;
    public static final int txtUserListUsername = R.id.txtUserListUsername;
    public static final int txtUsername = R.id.txtUsername;
    public static final int txtWelcomeBlurb = R.id.txtWelcomeBlurb;
    public static final int txtWelcomeHeadline = R.id.txtWelcomeHeadline;
    public static final int txtYouCurrentAvatar = R.id.txtYouCurrentAvatar;

    /**
     * Leaves controller and activity null. On an instance built this way, scheduleDownload throws
     * NullPointerException when it reads storageHelper. Instances that receive callbacks must come
     * from the two-argument constructor.
     */
    public DownloadScreen() {

    }

    /**
     * scre becomes controller, which drives scheduleDownload. act becomes activity, which is used
     * only for the dialog. The same SplashActivity may be passed for both.
     */
    DownloadScreen(SplashActivity scre, SplashActivity act) {
        controller=scre;
        activity=act;

    }
}
