/*
 * Runs the main reading screen. Three page WebViews hold neighbouring pages and swap roles as the
 * user swipes, and a fourth WebView slides up over them for quizzes, credits and other overlay
 * pages. Page moves, page html and the chapter position come from methods on the book object,
 * which are looked up and invoked by reflection. After each move the chapter and page label, the
 * bookmark panel and the user stats are refreshed. The transitioning and secondaryContentPending
 * flags block or defer input until onPageLoaded clears them, and child-activity results are
 * handled in a quick pass followed by a delayed one.
 */
package app.loader;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldanix.HumanJapaneseLite.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Implementing QuizView and SecondaryContentListener lets the quiz bridge and other helpers drive
 * this screen through getController, showProgress, showSecondaryContent, dismissSecondaryContent,
 * showFullScreenPhoto and playClickSound. Listener and task objects receive this activity and call
 * back into its package-visible fields and static methods.
 */
public class MainActivity extends Activity implements QuizView, SecondaryContentListener {

	JapaneseApplication app;
	/**
	 * Database-backed store used for users, chapters, quizzes and bookmarks. It is taken from the
	 * application's database field, while the settings store comes from the application's
	 * userRepository field.
	 */
	UserDataRepository userRepository;
	/**
	 * In this class book is only ever passed to reflected invocations against a class loaded
	 * through DexBootstrap. onCreate sets it before any page is loaded.
	 */
	Object book;
	/**
	 * Set when fresh html is loaded into a recycled page browser and reset by onPageLoaded. Both
	 * navigation handlers return at once while it is true, so a swipe cannot rotate the browsers
	 * in the middle of a load.
	 */
	boolean transitioning = false;
	
	/**
	 * Both navigation handlers animate out of previousBrowser and then rotate the references so
	 * that previousBrowser holds the page that just slid in. For that reason transitionPages
	 * snapshots previousBrowser as the visible page. secondaryBrowser is never rotated; it hosts
	 * quizzes and other overlay content.
	 */
	WebView previousBrowser, currentBrowser, nextBrowser, secondaryBrowser;
	/**
	 * configureBrowser exposes this bridge to the JavaScript of every browser under the name
	 * Android. Its webView is the secondary browser, and its quiz field is set when a quiz is
	 * shown.
	 */
	private QuizJsBridge quizBridge;
	
	/**
	 * True when the layout contains the moveable sidebar. It decides where the master panel comes
	 * from, whether the secondary browser and its snapshot are resized, whether the quiz sidebar
	 * or the secondary footer moves in transitionPages, and whether a swipe on a chrome view moves
	 * the sidebar or turns the page.
	 */
	private boolean hasQuizSidebar;
	/**
	 * bannerHeight starts at -1, meaning not ready. Once set, it also gives the banner's hide offset:
	 * slideSneakPeekBanner moves the banner up by bannerHeight pixels.
	 */
	int currentMode, footerOffset, browserHeight, browserWidth, bannerHeight = -1;
	private QuizSidebar quizSidebar;
	ViewGroup browserContainer, outermostContainer, footer;
	private ViewGroup footerSecondary, bookmarkPanel;
	ImageView bookmarkBackground;
	private ImageView bookmarkFlagImage, chapterPane, buttonPane, avatarPane;
	private ImageView sidebarBookmarkPane, avatarFrame, avatarImage, progressBarFrame, progressBar;
	private RelativeLayout sidebar;
	RelativeLayout sneakPeekBanner;
	private TextView pageNumberText;
	TextView bookmarkNotesText, bookmarkHeaderText;
	private TextView chapterNameText, experiencePointsText, levelText, rankText, usernameText; 
	private Button sidebarTabButton, chaptersButton, reviewsButton, menuButton, bookmarkFlagButton;
	/**
	 * These images stand in for browsers during slides. Each animation copies the drawing caches
	 * of the outgoing and incoming browsers into them and moves the images while the real WebViews
	 * stay hidden.
	 */
	ImageView snapshotCurrent, snapshotNext;
	
	private String baseUrl;
	/**
	 * Holds the TextSize setting as it was when the chapter list, reviews or menu activity was
	 * launched. onActivityResult compares it with the current value to decide whether all pages
	 * must be rebuilt.
	 */
	private int textSizeAtLaunch;
	/**
	 * Holds the chrome views that get gesture detectors in onCreate. onNavigate checks membership
	 * here to tell a swipe on chrome, which moves the sidebar or turns the page, from a swipe on a
	 * page browser.
	 */
	private ArrayList clickableViews;
	private ResultHolder preferences;
	private Button quizSidebarSettingsButton, bookmarkNotesButton, quizTabletSettingsButton;
	private BrowserClient webClient;
	private MasterTheQuestionView masterQuestionView;
	/**
	 * Mirrors the ChapterLockingEnabled setting, where any nonzero value means on. It stays false
	 * until reloadChapterState or a non-cancelled activity result reads the setting, so navigation
	 * roams freely before then.
	 */
	private boolean chapterLockingEnabled;
	
	/**
	 * sidebarAnimMs is the delay before the second pass of activity results runs. secondaryDelayMs
	 * spaces a dismiss from the relaunch that follows it, and also delays GrammarModeTask after a
	 * quiz closes.
	 */
	private final int sidebarAnimMs = 800, secondaryDelayMs = 800, bookmarkAnimMs = 500;
	/**
	 * Sidebar offsets in dp: 290 is the hidden position, 330 is used while secondary content
	 * shows, and 0 is fully shown. slideSidebar converts them to pixels.
	 */
	private final int sidebarHiddenDp = 290, secondaryPanelDp = 330;
	private final int slideDurationMs = 300, fadeDurationMs = 300, bannerDurationMs = 300;
	/**
	 * reloadDelayMs spaces ReloadTask after page moves and spaces the banner readiness retries.
	 * browserMarginDp is taken off the secondary browser's width in quiz mode.
	 */
	private final int reloadDelayMs = 1000, browserMarginDp = 50;
	private final float halfAlpha = 0.5f, fullAlpha = 1.0f;
	private final float halfScale = 0.5f, fullScale = 1.0f;
	
	private int pagingTouchSlop, minFlingVelocity, touchSlop;
	/**
	 * secondaryContentVisible changes in transitionPages as soon as a slide starts.
	 * secondaryContentPending covers the gap between showSecondaryContent and the next
	 * onPageLoaded. The bookmark and sidebar-tab handlers ignore taps while either flag is set.
	 */
	private boolean secondaryContentVisible = false;
	boolean secondaryContentPending = false;
	boolean sneakPreviewWelcomeShown = false;
	
	/**
	 * Static so that helper classes holding the activity can reach it. When secondary content is
	 * pending, both flags are cleared before transitionPages(1), so the overlay slide begins only
	 * after the load. Any other load just clears the navigation guard.
	 */
	static void onPageLoaded(MainActivity activity) {
		// Once loaded, pending secondary content slides in
		if (activity.secondaryContentPending) {
			activity.transitioning = false;
			activity.secondaryContentPending = false;
			activity.transitionPages(1);
			return;
		}
		activity.transitioning = false;
	}
	
	/**
	 * Flags are applied in a fixed order: dismiss the secondary content, hide the sidebar, then
	 * either load the quiz named by ReviewCode or show the credits. The quiz load returns early,
	 * so a bundle that carries both the quiz flag and the credits flag shows only the quiz. A null
	 * bundle does nothing.
	 */
	static void handleDelayedResult(MainActivity activity, Bundle extras) {
		// Second pass of the activity results, flagged in onActivityResult
		if (extras != null) {
			if (extras.getBoolean("WaitingToDismissSecondary"))
				activity.dismissSecondaryContent();
			if (extras.getBoolean("WaitingToHideSidebar"))
				activity.slideSidebar(true, activity.sidebarHiddenDp);
			if (extras.getBoolean("WaitingToLoadQuiz")) {
				activity.showSecondaryContent(extras.getString("ReviewCode"), 1);
				return;
			}
			if (extras.getBoolean("WaitingToShowCredits"))
				activity.showSecondaryContent("credits", 3);
		}
	}
	
	/**
	 * Static pass-through that gives helper classes access to the private loadHtml, including its
	 * base URL setup and its null check.
	 */
	static void loadHtmlInto(MainActivity activity, WebView webView, String html) {
		activity.loadHtml(webView, html);
	}
	
	/**
	 * Mode 2 is any mode other than 1, so this removes both quiz settings buttons.
	 */
	static void hideQuizButtons(MainActivity activity, QuizType quizType) {
		activity.setQuizButtonsVisibility(quizType, 2);
	}
	
	/**
	 * bannerHeight below 0 means layout is not ready yet, so this reposts itself every reloadDelayMs
	 * (1000 ms) until it is. The paid version always hides the banner without animation. The
	 * welcome dialog appears at most once per activity instance.
	 */
	static void updateSneakPeekBanner(MainActivity activity) {
		try {
			// Not ready yet, check again later
			if (activity.bannerHeight < 0) {
				(new Handler()).postDelayed(new ReloadRetryTask(activity), activity.reloadDelayMs);
				return;
			}
			if (!activity.app.isFreeVersion()) {
				activity.slideSneakPeekBanner(false);
				return;
			}
			boolean sneakPreview;
			try {
				// Methods on book are looked up by name and invoked by reflection. The
				// catch unwraps the invocation wrapper so the callee's own exception is what
				// propagates.
				Class<?> cls = DexBootstrap.loadClass("o.\u0406");
				Method m = cls.getMethod("\u1fbe", new Class[] { });
				sneakPreview = (Boolean)m.invoke(activity.book);
			} catch (Throwable e) {
				throw e.getCause();
			}
			// A true flag animates the banner back to translationY 0, its resting and shown
			// position. Otherwise slideSneakPeekBanner moves it up out of view.
			if (sneakPreview) {
				activity.sneakPeekBanner.animate().translationY(0.0f);
				if (!activity.sneakPreviewWelcomeShown) {
					activity.sneakPreviewWelcomeShown = true;
					new AlertDialog.Builder(activity)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle("Welcome to Sneak Preview Mode!")
						.setMessage("This mode allows you to browse the first two pages of each remaining chapter so that " +
								"you can get an idea of the scope of the content in the full version. Enjoy!")
						.setNegativeButton("OK", null)
						.show();
				}
				return;
			}
			activity.slideSneakPeekBanner(true);
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.main);
		app = (JapaneseApplication)getApplication();
		userRepository = app.database;
		book = app.book;
		preferences = app.userRepository;
        outermostContainer = (ViewGroup)findViewById(R.id.pnlMainScreenOutermostContainer);
        footer = (ViewGroup)findViewById(R.id.pnlFooter);
        footerSecondary = (ViewGroup)findViewById(R.id.pnlFooterSecondary);
        sidebar = (RelativeLayout)findViewById(R.id.pnlMoveableSidebar);
        sidebarTabButton = (Button)findViewById(R.id.btnSidebarTab);
        chapterPane = (ImageView)findViewById(R.id.imgSidebarChapterPane);
        buttonPane = (ImageView)findViewById(R.id.imgSidebarButtonPane);
        avatarPane = (ImageView)findViewById(R.id.imgSidebarAvatarPane);
        sidebarBookmarkPane = (ImageView)findViewById(R.id.imgSidebarBookmarkPane);  
        sneakPeekBanner = (RelativeLayout)findViewById(R.id.pnlSneakPeekBanner);
        chapterNameText = (TextView)findViewById(R.id.txtChapterName);
        pageNumberText = (TextView)findViewById(R.id.txtPageNumber);
        chaptersButton = (Button)findViewById(R.id.btnChapters);
        reviewsButton = (Button)findViewById(R.id.btnReviews);
        menuButton = (Button)findViewById(R.id.btnMenu);
        quizSidebarSettingsButton = (Button)findViewById(R.id.btnQuizSidebarSettings);
        quizTabletSettingsButton = (Button)findViewById(R.id.btnQuizTabletSidebarSettings);
        avatarFrame = (ImageView)findViewById(R.id.imgAvatarFrame);
        avatarImage = (ImageView)findViewById(R.id.imgAvatar);
        progressBarFrame = (ImageView)findViewById(R.id.imgProgressBarFrame);
        progressBar = (ImageView)findViewById(R.id.imgProgressBar);
        experiencePointsText = (TextView)findViewById(R.id.txtExperiencePoints);
        levelText = (TextView)findViewById(R.id.txtLevel);
        rankText = (TextView)findViewById(R.id.txtRank);
        usernameText = (TextView)findViewById(R.id.txtUsername);
        bookmarkPanel = (ViewGroup)findViewById(R.id.pnlBookmark);
        bookmarkBackground = (ImageView)findViewById(R.id.imgBoomarkBackground);
        bookmarkFlagImage = (ImageView)findViewById(R.id.imgBoomarkFlag);
        bookmarkHeaderText = (TextView)findViewById(R.id.txtBookmarkHeader);
        bookmarkNotesText = (TextView)findViewById(R.id.txtBookmarkNotes);
        bookmarkFlagButton = (Button)findViewById(R.id.btnBookmarkFlag);
        bookmarkNotesButton = (Button)findViewById(R.id.btnBookmarkNotes);
        quizSidebar = (QuizSidebar)findViewById(R.id.pnlQuizSidebar);
        progressBar = (ImageView)findViewById(R.id.imgProgressBar);
        snapshotCurrent = (ImageView)findViewById(R.id.imgBrowserSnapshot1);
        snapshotNext = (ImageView)findViewById(R.id.imgBrowserSnapshot2);
        // The flag is derived from the moveable sidebar view, and every sidebar-specific branch in
        // this class keys off it.
        hasQuizSidebar = sidebar != null;
        
        // With the sidebar layout the master panel lives inside the quiz sidebar; otherwise it is
        // a standalone view. showProgress and transitionPages dereference masterQuestionView, so
        // it must be found in either layout.
        if (hasQuizSidebar)
        	masterQuestionView = quizSidebar.masterPanel;
        else
        	masterQuestionView = (MasterTheQuestionView)findViewById(R.id.pnlMasterTheQuestion);
        
        // Wait for layout to be applied
        ViewTreeObserver observer = outermostContainer.getViewTreeObserver();
        // Listeners are only added while the observer is alive, because adding one to a dead
        // ViewTreeObserver throws IllegalStateException.
        if (observer.isAlive())
        	observer.addOnGlobalLayoutListener(new SidebarLayoutListener(this, this));           

        // Set up gestures
        ViewConfiguration vc = ViewConfiguration.get(this);
        pagingTouchSlop = vc.getScaledPagingTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        touchSlop = vc.getScaledTouchSlop() * 3;
        clickableViews = new ArrayList();
        clickableViews.add(sidebarTabButton);
        clickableViews.add(chapterPane);
        clickableViews.add(buttonPane);
        clickableViews.add(avatarPane);
        clickableViews.add(sidebarBookmarkPane);
        clickableViews.add(chapterNameText);
        clickableViews.add(pageNumberText);
        clickableViews.add(chaptersButton);
        clickableViews.add(reviewsButton);
        clickableViews.add(menuButton);
        clickableViews.add(avatarFrame);
        clickableViews.add(avatarImage);
        clickableViews.add(progressBarFrame);
        clickableViews.add(progressBar);
        clickableViews.add(experiencePointsText);
        clickableViews.add(levelText);
        clickableViews.add(rankText);
        clickableViews.add(usernameText);
        clickableViews.add(bookmarkPanel);
        clickableViews.add(bookmarkBackground);
        clickableViews.add(bookmarkFlagImage);
        clickableViews.add(bookmarkHeaderText);
        clickableViews.add(bookmarkNotesText);
        clickableViews.add(bookmarkFlagButton);
        clickableViews.add(bookmarkNotesButton);
        // Every listed view gets its own detector. attachGestureDetector skips entries that
        // findViewById returned as null, so the list may hold views that are absent from this
        // layout.
        Iterator it = clickableViews.iterator();
        while (it.hasNext())
        	attachGestureDetector((View)it.next());        
        
        // Set up JavaScript/native bridge
        quizBridge = new QuizJsBridge(this, this);
        webClient = new BrowserClient(this);
        currentBrowser = (WebView)findViewById(R.id.browser1);
        previousBrowser = (WebView)findViewById(R.id.browser2);
        nextBrowser = (WebView)findViewById(R.id.browser3);
        secondaryBrowser = (WebView)findViewById(R.id.browserSecondary);
        browserContainer = (ViewGroup)findViewById(R.id.pnlBrowserContainer);
        // Script callbacks from the bridge target the secondary browser, which is where quizzes
        // are shown.
        quizBridge.webView = secondaryBrowser;
        
        // Configure browsers
        configureBrowser(currentBrowser);
        configureBrowser(previousBrowser);
        configureBrowser(nextBrowser);
        configureBrowser(secondaryBrowser);
        
        // Hook up gestures to the page browsers
        attachGestureDetector(currentBrowser);
        attachGestureDetector(previousBrowser);
        attachGestureDetector(nextBrowser);
       
        // The secondary browser is left out of attachGestureDetector, so it has no swipe detector
        // of its own and only this touch listener.
        secondaryBrowser.setOnTouchListener(new BrowserTouchListener(this));
        
        // Wait for layout to be applied
        observer = browserContainer.getViewTreeObserver();
        if (observer.isAlive())
        	observer.addOnGlobalLayoutListener(new DebugSizeLayoutListener(this, this));    
        
        // Create first user if none exist
 		User currentUser = userRepository.getCurrentUser();
 		// An empty user table or a missing current user starts the creation flow under request
 		// code 9. If that flow is cancelled with no users, onActivityResult finishes the activity.
 		// Otherwise the saved chapter state loads straight away.
 		if (userRepository.getAllUsers().size() == 0 || currentUser == null) {
 			startActivityForResult(new Intent(this, CreateUserActivity.class), 9);
 			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
 		} else {
 			reloadChapterState();
 		}
	}
	
	@Override
	public final void onNavigate(View v, int direction) {
		// On a page browser, direction 2 goes back a page and 3 goes forward. On a chrome view, a
		// sidebar layout maps 2 to hiding the sidebar (290 dp) and 3 to showing it (0); without a
		// sidebar these views turn pages like the browsers. Other directions and views are
		// ignored.
		if (v == currentBrowser || v == previousBrowser || v == nextBrowser) {
			if (direction == 2)
				btnPrevious_Pressed(null);
			else if (direction == 3)
				btnNext_Pressed(null);
		} else if (clickableViews.contains(v)) {
			if (direction == 2)
				if (hasQuizSidebar)
					slideSidebar(true, sidebarHiddenDp);
				else
					btnPrevious_Pressed(v);
			else if (direction == 3)
				if (hasQuizSidebar)
					slideSidebar(true, 0);
				else
					btnNext_Pressed(v);
		}
	}
	
	@Override
	public void onSingleTap(View v) {
		// Only taps on these six controls are routed; a tap on any other view that has a detector
		// is dropped here.
		if (v == sidebarTabButton)
			btnSidebarTab_Pressed(v);
		else if (v == chaptersButton)
			btnChapters_Pressed(v);
		else if (v == reviewsButton)
			btnReviews_Pressed(v);
		else if (v == menuButton)
			btnMenu_Pressed(v);
		else if (v == bookmarkFlagButton)
			btnBookmarkFlag_Pressed(v);
		else if (v == bookmarkNotesButton)
			txtBookmarkNote_Pressed(v);
	}
	
	public void interceptClickAndDoNothing(View v) { }

	/**
	 * A reflected call receives roamFreely, which is true when chapter locking is off, and reports
	 * whether a move happened. If no move happened and locking is on, a locked next chapter gets
	 * an explanatory dialog. Otherwise, when the atPreviewLimit flag is set, the free version
	 * shows the thank-you page.
	 */
	public void btnNext_Pressed(View v) {
		try {
			if (transitioning) return;
			boolean roamFreely = !chapterLockingEnabled;
			
			boolean moved;
			try {
				Class<?> cls = DexBootstrap.loadClass("o.\u0406");
				Method m = cls.getMethod("\u02ca", new Class[] { boolean.class });
				moved = (Boolean)m.invoke(book, roamFreely);
			} catch (Throwable e) {
				throw e.getCause();
			}
			if (moved)
			{
				animateBrowserSwap(previousBrowser, nextBrowser, 1);
				
				// Rotate references
				WebView temp = currentBrowser;
				currentBrowser = previousBrowser;
				previousBrowser = nextBrowser;
				nextBrowser = temp;
				
				String html = null;
				try {
					Class<?> cls = DexBootstrap.loadClass("o.\u0406");
					Method m = cls.getMethod("\u141d", new Class[] {  });
					html = (String)m.invoke(book);
				} catch (Throwable e) {
					throw e.getCause();
				}
				// Null html leaves the recycled browser as it was and leaves transitioning false,
				// so the next swipe is not held back waiting for a load.
				if (html != null) {
					transitioning = true;
					loadHtml(nextBrowser, html);
				}
				
				// The labels and the bookmark panel are refreshed right after the rotation, and
				// ReloadTask runs reloadDelayMs (1000 ms) later.
				updateChapterAndPage();
				updateBookmarkDisplay();
				(new Handler()).postDelayed(new ReloadTask(this), reloadDelayMs);
			} 
			else {
				boolean nextChapterLocked = false;
				// The lock check runs only while locking is on, and returning after the dialog
				// also skips the preview-limit check below.
				if (chapterLockingEnabled) {
					try {
						Class<?> cls = DexBootstrap.loadClass("o.\u0406");
						Method m = cls.getMethod("\u02bd", new Class[] { });
						nextChapterLocked = (Boolean)m.invoke(book);
					} catch (Throwable e) {
						throw e.getCause();
					}
							
					if (nextChapterLocked)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setIcon(android.R.drawable.ic_dialog_info)
							.setTitle("Next chapter locked")
							.setMessage("The next chapter is locked. You can unlock it by successfully completing the " +
									"current chapter's review. You can start that quiz now by pressing the Launch Chapter " +
									"Review button on this page.\n\n" +
									
									"(Alternatively, if you prefer, you can turn off the chapter locking feature so " +
									"that you can roam freely in\nMenu > Preferences.)")
							.setNegativeButton("OK",  null)
							.show();
							
						return;
					}
				}
				
				boolean atPreviewLimit;
				try {
					Class<?> cls = DexBootstrap.loadClass("o.\u0406");
					Method m = cls.getMethod("\u037a", new Class[] { });
					atPreviewLimit = (Boolean)m.invoke(book);
				} catch (Throwable e) {
					throw e.getCause();
				}
				
				// Paid versions do nothing here when the flag is set, so the swipe is absorbed.
				if (atPreviewLimit)
					if (app.isFreeVersion()) {
						showSecondaryContent("thankyou", 3);
					}
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}
	
	/**
	 * Works like btnNext but has no locking or preview checks. previousBrowser slides out to the
	 * right while currentBrowser slides in from the left. Example: with A visible in
	 * previousBrowser, C in currentBrowser and B in nextBrowser, the rotation leaves
	 * previousBrowser = C (shown), nextBrowser = A and currentBrowser = B, and B is refilled.
	 */
	public void btnPrevious_Pressed(View v) {	
		try {
			if (transitioning) return;
			
			boolean moved;
			try {
				Class<?> cls = DexBootstrap.loadClass("o.\u0406");
				Method m = cls.getMethod("\u02cf", new Class[] { });
				moved = (Boolean)m.invoke(book);
			} catch (Throwable e) {
				throw e.getCause();
			}
			if (moved)
			{
				animateBrowserSwap(previousBrowser, currentBrowser, 2);
				
				// Rotate references
				WebView temp = nextBrowser;
				nextBrowser = previousBrowser;
				previousBrowser = currentBrowser;
				currentBrowser = temp;

				String html = null;
				try {
					Class<?> cls = DexBootstrap.loadClass("o.\u0406");
					Method m = cls.getMethod("\u02bb", new Class[] { });
					html = (String)m.invoke(book);
				} catch (Throwable e) {
					throw e.getCause();
				}
				if (html != null) {
					transitioning = true;
					loadHtml(currentBrowser, html);
				}
											
				updateChapterAndPage();
				updateBookmarkDisplay();
				(new Handler()).postDelayed(new ReloadTask(this), reloadDelayMs);
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}
	
	/**
	 * The flag cycles through three states. With no bookmark it adds one; a bookmark whose note is
	 * null or empty is removed at once; a bookmark with a note asks first, and
	 * DeleteBookmarkListener does the confirmed delete.
	 */
	public void btnBookmarkFlag_Pressed(View v) {
		if (secondaryContentVisible || secondaryContentPending)
			return;
		
		// If there's no bookmark, save it
		Bookmark bk = userRepository.getBookmark();
		if (bk == null)
		{
			userRepository.addBookmark();
			updateBookmarkDisplay();
			return;
		}
		
		// If there's a bookmark but no note, delete it
		if (bk.note == null || bk.note.length() == 0)
		{
			userRepository.deleteBookmark(bk.id);
			updateBookmarkDisplay();
			return;
		}
		
		// Otherwise, there's a bookmark and note, so prompt to delete
		new AlertDialog.Builder(this) 
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle("Delete bookmark?") 
			.setMessage("Do you want to delete the bookmark and associated notes?") 
			.setNegativeButton("Cancel", null) 
			.setPositiveButton("Delete", new DeleteBookmarkListener(this, bk)) 
			.show(); 
	}
	
	/**
	 * BookmarkIsNew and BookmarkIsQuickEdit are sent as true even when the bookmark already
	 * existed. A missing bookmark is created and read back before its fields are used. The chapter
	 * name is filled from the chapter whose id matches, and left unchanged if none matches. The
	 * result comes back under request code 5, which only refreshes the bookmark panel.
	 */
	public void txtBookmarkNote_Pressed(View v) {
		if (secondaryContentVisible || secondaryContentPending)
			return;
		
		// Get the bookmark, adding if necessary
		Bookmark bk = userRepository.getBookmark();
		if (bk == null)
		{
			userRepository.addBookmark();
			bk = userRepository.getBookmark();
		}
		
		for (Chapter ch : userRepository.getChapters())
		{
			if (ch.id == bk.location.chapterId)
			{
				bk.location.name = ch.name;
				break;
			}
		}
		
		Intent intent = new Intent(this, EditBookmarkActivity.class);
		intent.putExtra("BookmarkID", bk.id);
		intent.putExtra("BookmarkChapterID", bk.location.chapterId);
		intent.putExtra("BookmarkChapterName", bk.location.name);
		intent.putExtra("BookmarkPageNumber", bk.location.pageNumber);
		intent.putExtra("BookmarkNote", bk.note);
		intent.putExtra("BookmarkIsNew", true);
		intent.putExtra("BookmarkIsQuickEdit", true);
		startActivityForResult(intent, 5);
	}
	
    public void btnSidebarTab_Pressed(View v) {
    	if (secondaryContentVisible || secondaryContentPending)
	    	return;
    	if (sidebar != null)
    	{
	    	// A positive translation means the sidebar is at least partly pushed aside, so it
	    	// slides fully in to 0. At 0 or less it slides out to 290 dp.
	    	if (sidebar.getTranslationX() > 0)
	    		slideSidebar(true, 0);
	    	else
	    		slideSidebar(true, sidebarHiddenDp);
    	}
    }
    
    public void btnQuizSidebarClose_Pressed(View v) {
		transitionPages(2);
        secondaryBrowser.loadUrl("about:blank");
        
        // Try to stop media
        SoundPlayer player = app.soundPlayer;
		if (player.mMediaPlayer.isPlaying())
			player.mMediaPlayer.stop();
		player.mSoundQueue.clear();
		
		updateBookmarkDisplay();
	    slideSidebar(true, sidebarHiddenDp);
    }
    
    public void btnQuizSidebarSettings_Pressed(View v) {
    	// Call a JavaScript function back in the browser to display the settings dialog
    	QuizJsBridge bridge = quizBridge;
    	// Does nothing unless a quiz is active. Otherwise the script call is queued on the UI
    	// thread through the secondary browser's post.
    	if (bridge.quiz != null) {
    		WebView webView = bridge.webView;
    		webView.post(new ScriptCallbackTask(bridge, webView, "showSettings();"));
    	}
    }
	
	/**
	 * Request codes 1, 2 and 3 tell onActivityResult which screen returned. Each launcher records
	 * the text size first and stamps the shared GeneralPurposeChromeButtonPress time, creating the
	 * timestamp map on first use. showFullScreenPhoto checks that time against
	 * ContentPolicy.buttonPressInterval.
	 */
	public void btnChapters_Pressed(View v) {
    	// Launch the activity
    	textSizeAtLaunch = preferences.content.getCurrentUserSettingInt("TextSize");
		startActivityForResult(new Intent(this, ChapterListActivity.class), 1);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		
        // Throttle
        if (ThrottleGate.timestamps == null) 
        	ThrottleGate.timestamps = new Hashtable<String, Long>();
        ThrottleGate.timestamps.put("GeneralPurposeChromeButtonPress", Long.valueOf(SystemClock.elapsedRealtime()));
	}
	
	public void btnReviews_Pressed(View v) {
    	// Launch the activity
    	textSizeAtLaunch = preferences.content.getCurrentUserSettingInt("TextSize");
		startActivityForResult(new Intent(this, ReviewsActivity.class), 2);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		
        // Throttle
        if (ThrottleGate.timestamps == null) 
        	ThrottleGate.timestamps = new Hashtable<String, Long>();
        ThrottleGate.timestamps.put("GeneralPurposeChromeButtonPress", Long.valueOf(SystemClock.elapsedRealtime()));
	}
	
	public void btnMenu_Pressed(View v) {
    	// Launch the activity
    	textSizeAtLaunch = preferences.content.getCurrentUserSettingInt("TextSize");
		// Unlike the chapter and reviews launchers, this one does not override the transition with
		// the fade animations.
		startActivityForResult(new Intent(this, MainMenuActivity.class), 3);

        // Throttle
        if (ThrottleGate.timestamps == null) 
        	ThrottleGate.timestamps = new Hashtable<String, Long>();
        ThrottleGate.timestamps.put("GeneralPurposeChromeButtonPress", Long.valueOf(SystemClock.elapsedRealtime()));
	}
	
	/* Quick updates are applied here; actions flagged in the extras are applied
	 * after a delay by ResultTask.
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
		// First, if going back from setup and we need to exit
		if (resultCode == Activity.RESULT_CANCELED && requestCode == 9) {
			UserDataRepository repository = userRepository;
			if (repository.queryUsers(repository.sqlQueries.getQuery("GetAllUsers")).size() == 0)
			{
				finish();
				return;
			}
		}
		
		// If canceled out on other activity, nothing to do
		if (resultCode == Activity.RESULT_CANCELED)
			return;
		
		// Was there a text resize?
		if (preferences.content.getCurrentUserSettingInt("TextSize") != textSizeAtLaunch)
		{
			// Reload the html strings so the text size takes effect, then load
			try {
				Class<?> cls = DexBootstrap.loadClass("o.\u0406");
				Method m = cls.getMethod("\u02ca", new Class[] { });
				m.invoke(book);
			} catch (Throwable e) {
				throw e.getCause();
			}
			loadBrowserPages();
		}
		
		// Reload things that could have changed
		chapterLockingEnabled = preferences.content.getCurrentUserSettingInt("ChapterLockingEnabled") == 0 ? false : true;
		
		// Handle results quickly if needed
		Bundle extras = data.getExtras();
		if (extras == null)
			extras = new Bundle();
		// On a chapter list result with LaunchReviewPending set, the page browsers are left alone
		// and the quiz waits for the delayed pass. Otherwise a reflected call receives (1,
		// chapterId) to open page 1 of the chapter, and its boolean result is discarded. ChapterID
		// defaults to 0 when absent.
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			int chapterId = extras.getInt("ChapterID", 0);
			boolean launchReview = extras.getBoolean("LaunchReviewPending", false); // Should we launch the review
			
			// Add the info for the second half of the delay if one is to be used
			if (secondaryContentVisible)
				extras.putBoolean("WaitingToDismissSecondary", true);
			else if (isSidebarVisible())
				extras.putBoolean("WaitingToHideSidebar", true);
			
			// If they wanted to launch the chapter review, do so directly without updating non-visible browsers
			if (launchReview) {
				extras.putBoolean("WaitingToLoadQuiz", true);
			} else {
				// Launch the selected chapter into the primary pages
				try {
					Class<?> cls = DexBootstrap.loadClass("o.\u0406");
					Method m = cls.getMethod("\u02ca", new Class[] { int.class, int.class });
					((Boolean)m.invoke(book, new Object[] {  1, chapterId  } )).booleanValue();
				} catch (Throwable e) {
					throw e.getCause();
				}
				
				updateChapterAndPage();
				loadBrowserPages();
				(new Handler()).postDelayed(new ReloadTask(this), reloadDelayMs);
			}
		} else if (resultCode == Activity.RESULT_OK && requestCode == 2) {
			// Use extras to control two-pass release of data
			if (isSidebarVisible())
				extras.putBoolean("WaitingToHideSidebar", true);
			// A reviews result always asks for a quiz load, and handleDelayedResult reads the quiz
			// code from the ReviewCode extra.
			extras.putBoolean("WaitingToLoadQuiz", true);
		} else if (resultCode == Activity.RESULT_OK && requestCode == 3) {
			// Update for preferences, bookmarks
			updateBookmarkDisplay();
			updateProgressDisplay();
			// A bookmark jump opens BookmarkChapterID at BookmarkPageNumber, which default to 0
			// and 1. It uses the same (page, chapter) argument order as the chapter list path.
			if (extras.getBoolean("JumpToBookmark")) {
				if (isSidebarVisible())
					extras.putBoolean("WaitingToHideSidebar", true);
				
				// Launch the selected chapter into the primary pages
				int chapterId = extras.getInt("BookmarkChapterID", 0);
				int pageNumber = extras.getInt("BookmarkPageNumber", 1);
				try {
					Class<?> cls = DexBootstrap.loadClass("o.\u0406");
					Method m = cls.getMethod("\u02ca", new Class[] { int.class, int.class });
					((Boolean)m.invoke(book, new Object[] {  pageNumber, chapterId  } )).booleanValue();
				} catch (Throwable e) {
					throw e.getCause();
				}
				
				loadBrowserPages();
				updateChapterAndPage();
				updateBookmarkDisplay();
			} else if (extras.getBoolean("ShowCredits")) {
				if (isSidebarVisible())
					extras.putBoolean("WaitingToHideSidebar", true);
				extras.putBoolean("WaitingToShowCredits", true);
			} else if (extras.getBoolean("UserCreated")) {
				// A newly created user or a switched user reloads the whole chapter state, which
				// also re-reads the locking setting and hides the sidebar.
				reloadChapterState();
			} else if (extras.getBoolean("SwitchToUserPending")) {
				reloadChapterState();
			}
		} else if (requestCode == 5) {
			updateBookmarkDisplay();
		} else if (requestCode == 9) {
			if (resultCode == Activity.RESULT_OK)
				reloadChapterState();
			else if (resultCode == Activity.RESULT_CANCELED && userRepository.getAllUsers().size() == 0)
				finish();
		}

		// Now do secondary reception
		// --------------------------
		new Handler().postDelayed(new ResultTask(this, requestCode, resultCode, extras), sidebarAnimMs);

		}
		catch (Throwable e)
		{ throw rethrow(e); }
	}
	
	public void btnSneakPeekBanner_Pressed(View v) {
		ResourcePackChecker.openStoreForApp(this, app);
	}
	
	/** When the user presses the back button, dismiss secondary content, or confirm quit */
	@Override
	public void onBackPressed() {
		// While an overlay is up, back only closes it, using the same sequence as
		// dismissSecondaryContent, and never offers to exit.
		if (secondaryContentVisible)
		{	
			// Dismiss and clear text/resources displays and stop media
			transitionPages(2);
            secondaryBrowser.loadUrl("about:blank");
            
            // Try to stop media
            SoundPlayer player = app.soundPlayer;
			if (player.mMediaPlayer.isPlaying())
				player.mMediaPlayer.stop();
			player.mSoundQueue.clear();
			
			updateBookmarkDisplay();
		    slideSidebar(true, sidebarHiddenDp);
			
			return;
		}
		
		// No secondary pane is being shown, so confirm exit
		final String shortTitle = app.getEdition() == LessonStage.Intro ? "Human Japanese" : "Human Japanese Intermediate";
		String title = String.format("Exit %s?", shortTitle);
		new AlertDialog.Builder(this) 
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(title) 
			.setMessage("Do you want to exit the app?") 
			.setNegativeButton("Cancel", null) 
			.setPositiveButton("Exit", new ExitListener(this, this)) 
			.show(); 
	}
	
	public void btnDismissSecondaryContent_Pressed(View v) {
		// Dismiss and clear text/resources displays and stop media
		transitionPages(2);
        secondaryBrowser.loadUrl("about:blank");
        
        // Try to stop media
        SoundPlayer player = app.soundPlayer;
		if (player.mMediaPlayer.isPlaying())
			player.mMediaPlayer.stop();
		player.mSoundQueue.clear();
		
		updateBookmarkDisplay();
	    slideSidebar(true, sidebarHiddenDp);
	}

	private void slideSneakPeekBanner(boolean animate)
	{
		// Slide the banner out of view
		final int yOffset = -bannerHeight;
		if (animate)
			sneakPeekBanner.animate().translationY(yOffset);
		else
			sneakPeekBanner.setTranslationY(yOffset);
	}
	
	/**
	 * configureBrowser is applied to all four browsers. Each gets JavaScript, the Android bridge,
	 * the shared web client, a 100 percent initial scale and BrowserLongClickListener for long
	 * presses.
	 */
	private void configureBrowser(WebView browser) {
		WebSettings settings = browser.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		browser.addJavascriptInterface(quizBridge, "Android");
		browser.setInitialScale(100);
		browser.setLongClickable(false);
		browser.setOnLongClickListener(new BrowserLongClickListener(this));
		browser.setWebViewClient(webClient);
	}
	
	/**
	 * All three html strings are fetched before any browser is touched, so a failed reflected call
	 * leaves every browser as it was. loadHtml skips null strings. Unlike the navigation handlers,
	 * this does not set transitioning.
	 */
	private void loadBrowserPages() throws Throwable {
		// Load the html into the browsers
		String currentPage, previousPage, nextPage;
		try {
			Class<?> cls = DexBootstrap.loadClass("o.\u0406");
			currentPage = (String)(cls.getMethod("\u02bb", new Class[] {  }).invoke(book));
			previousPage = (String)(cls.getMethod("\u02bc", new Class[] {  }).invoke(book));
			nextPage = (String)(cls.getMethod("\u141d", new Class[] {  }).invoke(book));
		} catch (Throwable e) {
			throw e.getCause();
		}	
		loadHtml(currentBrowser, currentPage);
		loadHtml(previousBrowser, previousPage);
		loadHtml(nextBrowser, nextPage);
	}
	
	/**
	 * Full refresh on startup and after a user is created or switched. It runs a reflected
	 * no-argument call, reloads all three pages, the labels, the stats, the bookmark panel and the
	 * locking setting, schedules ReloadTask, and snaps the sidebar to its hidden offset without
	 * animation.
	 */
	private void reloadChapterState() {		
		try {
			try {
				Class<?> cls = DexBootstrap.loadClass("o.\u0406");
				cls.getMethod("\u02ca", new Class[] { }).invoke(book);
			} catch (Throwable e) {
				throw e.getCause();
			}
			
			// Load browsers
			loadBrowserPages();
			   
			// Update GUI
			updateChapterAndPage();
			updateProgressDisplay();
			updateBookmarkDisplay();
			chapterLockingEnabled = preferences.content.getCurrentUserSettingInt("ChapterLockingEnabled") == 0 ? false : true;
			
		    (new Handler()).postDelayed(new ReloadTask(this), reloadDelayMs);
		    
		    // Hide the sidebar
	        slideSidebar(false, sidebarHiddenDp);
	        slideSidebar(false, sidebarHiddenDp);  
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}
	
	private void updateChapterAndPage() throws Throwable {
		ChapterPageLocation position;
		try {
			Class<?> cls = DexBootstrap.loadClass("o.\u0406");
			// The reflected call returns a ChapterPageLocation, whose pageNumber and pageCount
			// fill a label such as Page 3 of 12.
			position = (ChapterPageLocation)cls.getMethod("\u02c8", new Class[] {  }).invoke(book);
		} catch (Throwable e) {
			throw e.getCause();
		}
		
		chapterNameText.setText(position.name);
		pageNumberText.setText(String.format("Page %d of %d", position.pageNumber, position.pageCount));
	}
	
	/**
	 * Reads the current user on each call, so it reflects XP awarded through showProgress and any
	 * user switch.
	 */
	private void updateProgressDisplay() {
		// Load user data, stats and display
        User u = userRepository.getCurrentUser();
        usernameText.setText(u.username);
        // Level is xp/200 + 1, and the rank index is (level - 1)/4 in integer math, capped at 5.
        // For example, 1000 XP gives level 6 and rank index 1, while 5000 XP gives level 26 and
        // index 6, which is capped to 5.
        int mappedRank = (u.experiencePoints / 200 + 1 - 1) / 4;
        if (mappedRank >= 6)
        	mappedRank = 5;
        rankText.setText(String.format("Rank: %s", User.rankNames[mappedRank]));
        levelText.setText(String.format("Level: %d", u.experiencePoints / 200 + 1));
        experiencePointsText.setText(String.format("XP: %d", u.experiencePoints));
        
		// Show the correct avatar
        int id = getResources().getIdentifier(u.avatarName, "drawable", getPackageName());
		avatarImage.setImageResource(id);
		
		// Calculate bar completion
		float level = (float) (u.experiencePoints % 200) / 200.0f;
		if (level <= 0.01)
			level = 0.01f;
		progressBar.setScaleX(level);
	}
	
    /**
     * The panel has three looks. With no bookmark, the flag, header and note are dimmed and the
     * note prompts to add one. A bookmark without a note shows the flag fully but dims the text. A
     * bookmark with a note shows everything fully along with the note text.
     */
    public final void updateBookmarkDisplay() {	
		Bookmark bk = userRepository.getBookmark(); 
		if (bk == null) {
			bookmarkFlagImage.setAlpha(halfAlpha);
			bookmarkNotesText.setAlpha(halfAlpha);
			bookmarkHeaderText.setAlpha(halfAlpha);
			bookmarkNotesText.setText("(Touch flag to bookmark.)");
		} else {
			bookmarkFlagImage.setAlpha(fullAlpha);
			if (bk.note == null || bk.note.length() <= 0) {
				bookmarkNotesText.setAlpha(halfAlpha);
				bookmarkHeaderText.setAlpha(halfAlpha);
				bookmarkNotesText.setText("(Touch to add notes.)");
			} else {
				bookmarkNotesText.setAlpha(fullAlpha);
				bookmarkHeaderText.setAlpha(fullAlpha);
				bookmarkNotesText.setText(bk.note);
			}
		}
    }
	
    private void slideSidebar(boolean animate, float offset) {
    	if (sidebar == null)
    		return;
		// Offsets are in dp and are converted with densityDpi/160: at 320 dpi the 290 dp hidden
		// offset becomes 580 px. Animated slides take slideDurationMs (300 ms), and layouts
		// without the sidebar ignore this call.
		float dp = getResources().getDisplayMetrics().densityDpi / 160f; // Scale for DP independent of density
		offset *= dp;
		if (animate)
			sidebar.animate().translationX(offset).setDuration(slideDurationMs).start();
		else
			sidebar.setTranslationX(offset);
    }
    
    private boolean isSidebarVisible() {
    	if (sidebar == null)
    		return false;
    	float dp = getResources().getDisplayMetrics().densityDpi / 160f; // Scale for DP independent of density
    	// Any translation short of the 290 dp hidden offset counts as visible. The 330 dp position
    	// used during secondary content lies beyond it, so it counts as hidden.
    	return sidebar.getTranslationX() < dp * sidebarHiddenDp;
    }
    
	/**
	 * Direction 1 moves content left: the incoming snapshot starts one browser width to the right
	 * and slides to 0 while the outgoing one slides to -width. Direction 2 mirrors this, and any
	 * other direction does nothing. Example: with a 720 px browser and direction 1, snapshotNext
	 * moves from 720 to 0 and snapshotCurrent from 0 to -720.
	 */
	private void animateBrowserSwap(final WebView from, final WebView to, final int direction) {		
		if (direction != 1 && direction != 2) 
			return;
		
		int offset = browserWidth;
		if (direction == 2)
			offset *= -1;
		
		snapshotCurrent.setTranslationX(0);
		snapshotCurrent.setTranslationY(0);
		snapshotNext.setTranslationX(offset);
		snapshotNext.setTranslationY(0);
		// Mode 3 gives the snapshot the full browser width, so page swaps never use the narrower
		// quiz width.
		resizeSnapshot(3);
		from.setDrawingCacheEnabled(true);
		Bitmap fromShot = Bitmap.createBitmap(from.getDrawingCache());
		from.setDrawingCacheEnabled(false);
		snapshotCurrent.setImageBitmap(fromShot);
		to.setDrawingCacheEnabled(true);
		Bitmap toShot = Bitmap.createBitmap(to.getDrawingCache());
		to.setDrawingCacheEnabled(false);
		snapshotNext.setImageBitmap(toShot);
		snapshotCurrent.setVisibility(View.VISIBLE);
		snapshotNext.setVisibility(View.VISIBLE);
		// Both real WebViews are hidden behind the snapshots, and the outgoing one is parked
		// off-screen at -offset. Both views are handed to SwapAnimationListener, which is attached
		// to the incoming slide.
		from.setVisibility(View.INVISIBLE);
		to.setVisibility(View.INVISIBLE);
		from.setTranslationX(-offset);
		to.setTranslationX(0);
		snapshotCurrent.animate().setDuration(slideDurationMs).translationX(-offset);
		snapshotNext.animate().setDuration(slideDurationMs).translationX(0);
		snapshotNext.animate().setListener(new SwapAnimationListener(this, from, to));
	}
	
	/**
	 * Mode 1 slides secondary content up over the page and trades the main footer for the
	 * secondary footer, or for the quiz sidebar, by footerOffset; mode 2 reverses every offset.
	 * Only snapshotNext carries the content slide, over the visible page's snapshot. Example: with
	 * a 1000 px tall browser, mode 1 moves snapshotNext from 1000 to 0 and mode 2 moves it from 0
	 * to 1000.
	 */
	private void transitionPages(final int newMode) {
		// Start and target offsets; the defaults slide the secondary content in
		int snapshotStartY = browserHeight, secondaryTargetY = 0;
		int footerStartY = 0, footerTargetY = footerOffset;
		int footerSecondaryStartY = footerOffset, footerSecondaryTargetY = 0;
		int quizSidebarStartY = browserHeight, quizSidebarTargetY = 0;
		boolean bookmarkClickable = true;
		float masterAlpha = 0.0f, bookmarkAlpha = fullAlpha, settingsAlpha = fullAlpha;
		if (newMode == 2)
		{
			// Slide the secondary content back out
			snapshotStartY = 0;
			secondaryTargetY = browserHeight;
			footerStartY = footerOffset;
			footerTargetY = 0;
			footerSecondaryStartY = 0;
			footerSecondaryTargetY = footerOffset;
			quizSidebarStartY = 0;
			quizSidebarTargetY = browserHeight;
			settingsAlpha = 0.0f;
		}
		
		// A quiz shows the master panel in place of the bookmark panel
		if (currentMode == 1 && newMode == 1)
		{
			masterAlpha = fullAlpha;
			bookmarkAlpha = 0.0f;
			bookmarkClickable = false;
			masterQuestionView.resetViews();
		}
		
		footer.setTranslationY(footerStartY);
		snapshotCurrent.setTranslationX(0);
		snapshotCurrent.setTranslationY(0);
		snapshotNext.setTranslationX(0);
		snapshotNext.setTranslationY(snapshotStartY);
		
		// The snapshot width follows the mode of the content being shown or closed, so a quiz
		// slide uses the narrowed width that resizeBrowser applied.
		resizeSnapshot(currentMode);
		previousBrowser.setDrawingCacheEnabled(true);
		Bitmap previousShot = Bitmap.createBitmap(previousBrowser.getDrawingCache());
		previousBrowser.setDrawingCacheEnabled(false);
		snapshotCurrent.setImageBitmap(previousShot);
		secondaryBrowser.setDrawingCacheEnabled(true);
		Bitmap secondaryShot = Bitmap.createBitmap(secondaryBrowser.getDrawingCache());
		secondaryBrowser.setDrawingCacheEnabled(false);
		snapshotNext.setImageBitmap(secondaryShot);
		snapshotCurrent.setVisibility(View.VISIBLE);
		snapshotNext.setVisibility(View.VISIBLE);
		previousBrowser.setVisibility(View.INVISIBLE);
		secondaryBrowser.setVisibility(View.INVISIBLE);
		previousBrowser.setTranslationY(0);
		secondaryBrowser.setTranslationY(secondaryTargetY);
		// In the sidebar layout a quiz moves the quiz sidebar vertically along with the content;
		// every other case moves the secondary footer instead.
		if (hasQuizSidebar && currentMode == 1)
		{
			quizSidebar.setTranslationY(quizSidebarStartY);
			quizSidebar.setVisibility(View.VISIBLE);
		}
		else
			footerSecondary.setTranslationY(footerSecondaryStartY);
		
		// Do animations
		snapshotNext.animate().translationY(secondaryTargetY);
		footer.animate().translationY(footerTargetY);
		bookmarkPanel.animate().alpha(bookmarkAlpha);
		masterQuestionView.animate().alpha(masterAlpha);
		bookmarkFlagButton.setClickable(bookmarkClickable);
		bookmarkNotesButton.setClickable(bookmarkClickable);
		if (hasQuizSidebar && currentMode == 1)
			quizSidebar.animate().translationY(quizSidebarTargetY);
		else
			footerSecondary.animate().translationY(footerSecondaryTargetY);
		// Only layouts without the sidebar fade the standalone quiz settings button, and closing a
		// quiz there posts GrammarModeTask after secondaryDelayMs.
		if (!hasQuizSidebar && currentMode == 1)
		{	
			quizTabletSettingsButton.animate().alpha(settingsAlpha);
			if (newMode == 2)
				(new Handler()).postDelayed(new GrammarModeTask(this), secondaryDelayMs);
		}
		
		// The flag is updated when the slide starts, not when it ends, so handlers see the new
		// state during the 300 ms animation.
		if (newMode == 1)
			secondaryContentVisible = true;
		else
			secondaryContentVisible = false;
		snapshotNext.animate().setDuration(slideDurationMs);
		snapshotNext.animate().setListener(new SlideAnimationListener(this, newMode));
	}

	@Override public final MainActivity getController() {
		return this;
	}

	/**
	 * Both step rows animate from their stored steps to the new ones, and the new values are then
	 * stored so the next call animates from here. The master indicator shows once rightStep
	 * reaches 4. A positive xp shows a label that fades in over 500 ms, starts fading out at 2500
	 * ms over 500 ms, and drifts by startOffsetPx over 3000 ms.
	 */
	@Override public final void showProgress(int leftStep, int rightStep, int xp) {
		masterQuestionView.animateSteps(masterQuestionView.leftStep, leftStep, masterQuestionView.correctLeft, masterQuestionView.correctMiddle, masterQuestionView.correctRight);
		masterQuestionView.animateSteps(masterQuestionView.rightStep, rightStep, masterQuestionView.mostEverCorrectLeft, masterQuestionView.mostEverCorrectMiddle, masterQuestionView.mostEverCorrectRight);
		masterQuestionView.leftStep = leftStep;
		masterQuestionView.rightStep = rightStep;
		
		float alpha = rightStep >= 4 ? 1.0f : 0.0f;
		masterQuestionView.masterOn.animate().alpha(alpha);
		
		// See if we should show "experience points"
		if (xp > 0)
		{
			// Earlier label animators are cancelled first, so a second award during the 3 second
			// display restarts the label instead of fighting the running animations.
			if (masterQuestionView.middleAnimator != null)
				masterQuestionView.middleAnimator.cancel();
			if (masterQuestionView.rightAnimator != null)
				masterQuestionView.rightAnimator.cancel();
			if (masterQuestionView.leftAnimator != null)
				masterQuestionView.leftAnimator.cancel();
			masterQuestionView.experiencePointsText.setText(Integer.toString(xp) + " XP");
			
			masterQuestionView.middleAnimator = ObjectAnimator.ofFloat(masterQuestionView.experiencePointsText, View.ALPHA, 0f, 1f);
			masterQuestionView.middleAnimator.setDuration(500);
			masterQuestionView.middleAnimator.setInterpolator(new LinearInterpolator());
			masterQuestionView.middleAnimator.start();
			
			masterQuestionView.rightAnimator = ObjectAnimator.ofFloat(masterQuestionView.experiencePointsText, View.ALPHA, 1f, 0f);
			masterQuestionView.rightAnimator.setStartDelay(2500);
			masterQuestionView.rightAnimator.setDuration(500);
			masterQuestionView.rightAnimator.setInterpolator(new LinearInterpolator());
			masterQuestionView.rightAnimator.start();
			
			masterQuestionView.leftAnimator = ObjectAnimator.ofFloat(masterQuestionView.experiencePointsText, View.TRANSLATION_Y, 0f, masterQuestionView.startOffsetPx);
			masterQuestionView.leftAnimator.setDuration(3000);
			masterQuestionView.leftAnimator.setInterpolator(new LinearInterpolator());
			masterQuestionView.leftAnimator.start();
			
			updateProgressDisplay();
		}
	}

	/**
	 * Shown in two stages: this method prepares html, sizes the secondary browser and sets
	 * secondaryContentPending, and ShowTextTask receives the html 100 ms later. The slide itself
	 * starts in onPageLoaded. If content is already visible, it is closed first and
	 * RelaunchSecondaryContentTask repeats this call after secondaryDelayMs (800 ms).
	 */
	@Override public final void showSecondaryContent(String html, int mode) {
		
		try {
		
		if (secondaryContentVisible)
		{
			// If showing secondary content already, dismiss it and show the new content after a delay
			transitionPages(2);
	        secondaryBrowser.loadUrl("about:blank");
	        
	        // Try to stop media
	        SoundPlayer player = app.soundPlayer;
			if (player.mMediaPlayer.isPlaying())
				player.mMediaPlayer.stop();
			player.mSoundQueue.clear();
			
			updateBookmarkDisplay();
		    slideSidebar(true, sidebarHiddenDp);
		    RelaunchSecondaryContentTask task = new RelaunchSecondaryContentTask(this, html, mode);
			(new Handler()).postDelayed(task, secondaryDelayMs);	
			return;
		} 
		// Launches closer together than ContentPolicy.secondaryLaunchInterval are dropped. The
		// timestamp is stamped only once this check passes.
		if (!ThrottleGate.isIntervalElapsed("SecondaryContentLaunch", ContentPolicy.secondaryLaunchInterval))
			return;
    	if (ThrottleGate.timestamps == null) 
        	ThrottleGate.timestamps = new Hashtable<String, Long>();
        ThrottleGate.timestamps.put("SecondaryContentLaunch", Long.valueOf(SystemClock.elapsedRealtime()));
        
		// If the play banner is in view, slide it out
		slideSneakPeekBanner(true);
		
		String preparedHtml = "";
		// Mode 2 passes html through a reflected String overload. Mode 1 treats html as a quiz
		// code, returns quietly when no quiz has that code, and builds the page from the quiz
		// type. Mode 3 accepts credits or thankyou, ignoring case and surrounding spaces; any
		// other text leaves preparedHtml empty. Each of these three modes parks the sidebar at 330
		// dp.
		if (mode == 2) {
			try {
				Class<?> cls = DexBootstrap.loadClass("o.\u0406");
				preparedHtml = (String)(cls.getMethod("\u02ca", new Class[] { String.class }).invoke(book, html));
			} catch (Throwable e) {
				throw e.getCause();
			}
			
			slideSidebar(true, secondaryPanelDp);
		} else if (mode == 1) {
			ChapterProgress quiz = userRepository.getQuiz(html);
			if (quiz == null)
				return;
			
			try {
				Class<?> cls = DexBootstrap.loadClass("o.\u0406");
				QuizType type = quiz.type;
				preparedHtml = (String)(cls.getMethod("\u02ca", new Class[] { QuizType.class }).invoke(book, type));
			} catch (Throwable e) {
				throw e.getCause();
			}
			// The bridge gets the new quiz and a cleared freestyle flag before the page is loaded,
			// so its state matches the quiz being shown.
			quizBridge.quiz = quiz;
			quizBridge.freestyleStarted = false;
			setQuizButtonsVisibility(quiz.type, 1);
			// Numbers and KanaMatching quizzes put the master panel in mode 2; every other quiz
			// type uses mode 1.
			if (quiz.type == QuizType.Numbers || quiz.type == QuizType.KanaMatching)
				masterQuestionView.setMode(2);
			else
				masterQuestionView.setMode(1);
			slideSidebar(true, secondaryPanelDp);
		} else if (mode == 3) {
			if (html.trim().equalsIgnoreCase("credits"))
			{
				try {
					Class<?> cls = DexBootstrap.loadClass("o.\u0406");
					preparedHtml = (String)(cls.getMethod("\u02be", new Class[] {  }).invoke(book));
				} catch (Throwable e) {
					throw e.getCause();
				}
			}
			else if (html.trim().equalsIgnoreCase("thankyou"))
			{
				try {
					Class<?> cls = DexBootstrap.loadClass("o.\u0406");
					preparedHtml = (String)(cls.getMethod("\u02bf", new Class[] {  }).invoke(book));
				} catch (Throwable e) {
					throw e.getCause();
				}
			}

			slideSidebar(true, secondaryPanelDp);
		}
		
		// Now save parameters for the second stage
		secondaryContentPending = true;
		// currentMode keeps this value for resizeBrowser, transitionPages and resizeSnapshot: 1
		// for a quiz, 2 for prepared html and 3 for a named page.
		currentMode = mode;
		resizeBrowser(currentMode);
		ShowTextTask task = new ShowTextTask(this, preparedHtml);
		(new Handler()).postDelayed(task, 100L);    
		
		} catch (Throwable e) { throw rethrow(e); }
	}

	
	@Override public final void dismissSecondaryContent() {
		// transitionPages runs first so that its snapshot captures the content being closed,
		// before the browser is blanked. Media is stopped only if playing, and queued sounds are
		// cleared either way. The sidebar then animates to 290 dp.
		transitionPages(2);
        secondaryBrowser.loadUrl("about:blank");
        
        // Try to stop media
        SoundPlayer player = app.soundPlayer;
		if (player.mMediaPlayer.isPlaying())
			player.mMediaPlayer.stop();
		player.mSoundQueue.clear();
		
		updateBookmarkDisplay();
	    slideSidebar(true, sidebarHiddenDp);
	}
	
	private void setQuizButtonsVisibility(QuizType quizType, int targetMode) {
		// Buttons are visible in quiz mode except for grammar quizzes
		int newVisibility = targetMode == 1 ? View.VISIBLE : View.GONE;
		if (quizSidebarSettingsButton != null)
			quizSidebarSettingsButton.setVisibility(quizType == QuizType.Grammar ? View.GONE : newVisibility);
		if (quizTabletSettingsButton != null)
			quizTabletSettingsButton.setVisibility(quizType == QuizType.Grammar ? View.GONE : newVisibility);	
	}
    
	// In quiz mode the secondary browser is narrower by the browser margin
	private void resizeBrowser(int targetMode) {
		if (!hasQuizSidebar)
			return;
		secondaryBrowser.getLayoutParams();
		// Example: at 240 dpi the 50 dp margin is 75 px, so a 1000 px wide browser becomes 925 px
		// wide in quiz mode. Other modes restore the full width and height.
		if (targetMode == 1)
		{
			float dpi = getResources().getDisplayMetrics().densityDpi / 160f; // Scale for DP independent of density
			int offset = Math.round(dpi * browserMarginDp);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(browserWidth - offset, browserHeight);
			secondaryBrowser.setLayoutParams(params);
		}
		else
			secondaryBrowser.setLayoutParams(new FrameLayout.LayoutParams(browserWidth, browserHeight));
	}
	
	/**
	 * Applies the same sizing as resizeBrowser to snapshotNext, so the slide image matches the
	 * secondary browser's width.
	 */
	private void resizeSnapshot(int targetMode) {
		if (!hasQuizSidebar)
			return;
		secondaryBrowser.getLayoutParams();
		if (targetMode == 1)
		{
			float dpi = getResources().getDisplayMetrics().densityDpi / 160f; // Scale for DP independent of density
			int offset = Math.round(dpi * browserMarginDp);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(browserWidth - offset, browserHeight);
			snapshotNext.setLayoutParams(params);
		}
		else
			snapshotNext.setLayoutParams(new FrameLayout.LayoutParams(browserWidth, browserHeight));
	}
  
	private void loadHtml(WebView webView, String html) {
		 // The base URL is built once from the app's external files directory, so relative
		 // references in the html resolve against files stored there. Null html is ignored and
		 // leaves the browser's previous page in place.
		 if (baseUrl == null)
        	 baseUrl = "file://" + getExternalFilesDir(null).getAbsolutePath() + "/";
		 if (html == null)
			 return;
		 webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
	}
	
	@Override public final void showFullScreenPhoto(String photoCode) {
		// If throttled, not ready yet
        if (!ThrottleGate.isIntervalElapsed("GeneralPurposeChromeButtonPress", ContentPolicy.buttonPressInterval))
        	return;
        	
        if (ThrottleGate.timestamps == null) 
        	ThrottleGate.timestamps = new Hashtable<String, Long>();
        ThrottleGate.timestamps.put("GeneralPurposeChromeButtonPress", Long.valueOf(SystemClock.elapsedRealtime()));
    	
		Intent i = new Intent(this, PhotoViewerActivity.class);
		i.putExtra("FullScreenPhotoCode", photoCode);
		startActivity(i);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	// Attaches swipe and tap handling to the view
	private void attachGestureDetector(View v) {
		// Views missing from the layout are skipped. Touches feed the detector through
		// TouchListener, clicks go to ClickListener, and the detector is also kept as the view's
		// tag.
		if (v == null) 
			return;
		SwipeGestureListener detector = new SwipeGestureListener(this, this, v);
        GestureDetector sgd = new GestureDetector(this, detector);
		v.setOnTouchListener(new TouchListener(this, sgd));
		v.setOnClickListener(new ClickListener(this));
		v.setTag(sgd);
	}
	
	@Override public final void playClickSound() {
		// The sound plays through menuButton, so it is subject to that view's sound-effect setting
		// and the system's touch-sound setting.
		menuButton.playSoundEffect(SoundEffectConstants.CLICK);
	}

	/**
	 * Because the cast to T is erased at runtime, any Throwable, checked or not, is rethrown
	 * unchanged. The declared RuntimeException return type lets callers write throw rethrow(e) so
	 * the path visibly ends there.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T { throw (T) thrown; }
}
