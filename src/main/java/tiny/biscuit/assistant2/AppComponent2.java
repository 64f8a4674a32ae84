/*
 * Builds the app's shared services from one AppModule and fills the fields of the objects handed
 * to its inject overloads. Builder holds the module, and build passes it to the private
 * constructor, which runs initialize once. initialize wraps each module-backed factory in
 * DoubleCheck, so all consumers of a provider share one cached instance per component. It then
 * creates one MembersInjector per target type from those shared providers, always assigning a
 * provider before any line that passes it on. Each inject overload hands its argument to the
 * matching injector, which writes the target's fields.
 */
package tiny.biscuit.assistant2;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import tiny.biscuit.assistant2.alarm.FlashCardReminderReceiver;
import tiny.biscuit.assistant2.alarm.FlashCardReminderReceiverInjector;
import tiny.biscuit.assistant2.alarm.PracticeReminderReceiver;
import tiny.biscuit.assistant2.alarm.PracticeReminderReceiverInjector;
import tiny.biscuit.assistant2.model.ads.AdsManager;
import tiny.biscuit.assistant2.model.analytics.EventTracker;
import tiny.biscuit.assistant2.model.backup.BackupManager;
import tiny.biscuit.assistant2.model.contribute.ContributeManager;
import tiny.biscuit.assistant2.model.repository.DictionaryRepository;
import tiny.biscuit.assistant2.model.dictionary.cache.WordSearchApi;
import tiny.biscuit.assistant2.model.news.LocalStore;
import tiny.biscuit.assistant2.model.settings.Preferences;
import tiny.biscuit.assistant2.model.sharing.ApiRepository;
import tiny.biscuit.assistant2.model.dao.TagDao;
import tiny.biscuit.assistant2.model.tts.TtsController;
import tiny.biscuit.assistant2.model.user.UserManager;
import tiny.biscuit.assistant2.receiver.AppUpdateBroadcastReceiver;
import tiny.biscuit.assistant2.receiver.AppUpdateReceiverInjector;
import tiny.biscuit.assistant2.receiver.RestartBroadcastReceiver;
import tiny.biscuit.assistant2.receiver.RestartReceiverInjector;
import tiny.biscuit.assistant2.receiver.ScreenOnOffBroadcastReceiver;
import tiny.biscuit.assistant2.receiver.ScreenOnOffReceiverInjector;
import tiny.biscuit.assistant2.service.ClipBoardService;
import tiny.biscuit.assistant2.service.ClipBoardServiceInjector;
import tiny.biscuit.assistant2.service.DownloadDictService;
import tiny.biscuit.assistant2.service.DownloadDictServiceInjector;
import tiny.biscuit.assistant2.service.FloatingCardService;
import tiny.biscuit.assistant2.service.FloatingCardServiceInjector;
import tiny.biscuit.assistant2.service.ScreenOnOffService;
import tiny.biscuit.assistant2.service.ScreenOnOffServiceInjector;
import tiny.biscuit.assistant2.service.floatingKeyboard.ChatHeadManager;
import tiny.biscuit.assistant2.service.floatingKeyboard.ChatHeadManagerInjector;
import tiny.biscuit.assistant2.service.floatingKeyboard.FloatingKeyboardService;
import tiny.biscuit.assistant2.service.floatingKeyboard.FloatingKeyboardServiceInjector;
import tiny.biscuit.assistant2.ui.DictionaryDownloadActivity;
import tiny.biscuit.assistant2.ui.DictionaryDownloadActivityInjector;
import tiny.biscuit.assistant2.ui.GetVIPActivity;
import tiny.biscuit.assistant2.ui.GetVipActivityInjector;
import tiny.biscuit.assistant2.ui.OnBoardingActivity;
import tiny.biscuit.assistant2.ui.OnBoardingActivityInjector;
import tiny.biscuit.assistant2.ui.UserProfileActivity;
import tiny.biscuit.assistant2.ui.UserProfileActivityInjector;
import tiny.biscuit.assistant2.ui.WebViewerActivity;
import tiny.biscuit.assistant2.ui.WebViewerActivityInjector;
import tiny.biscuit.assistant2.ui.backup.BackupActivity;
import tiny.biscuit.assistant2.ui.backup.BackupActivityInjector;
import tiny.biscuit.assistant2.ui.backup.BackupWorker;
import tiny.biscuit.assistant2.ui.backup.BackupWorkerInjector;
import tiny.biscuit.assistant2.ui.contribute.ContributionDashboardActivity;
import tiny.biscuit.assistant2.ui.contribute.ContributionDashboardActivityInjector;
import tiny.biscuit.assistant2.ui.contribute.WordContributeActivity;
import tiny.biscuit.assistant2.ui.contribute.WordContributeActivityInjector;
import tiny.biscuit.assistant2.ui.history.HistoryFragment;
import tiny.biscuit.assistant2.ui.history.HistoryPresenter;
import tiny.biscuit.assistant2.ui.history.HistoryFragmentInjector;
import tiny.biscuit.assistant2.ui.history.HistoryPresenterInjector;
import tiny.biscuit.assistant2.ui.main.MainActivity;
import tiny.biscuit.assistant2.ui.main.MainActivityInjector;
import tiny.biscuit.assistant2.ui.main.MainInjector;
import tiny.biscuit.assistant2.ui.main.MainPresenter;
import tiny.biscuit.assistant2.ui.news.NewsPresenterInjector;
import tiny.biscuit.assistant2.ui.news.NewsFragmentMembersInjector;
import tiny.biscuit.assistant2.ui.news.NewsListFragment;
import tiny.biscuit.assistant2.ui.news.NewsPresenter;
import tiny.biscuit.assistant2.ui.news.like.LikeArticlesActivity;
import tiny.biscuit.assistant2.ui.news.like.LikeArticlesActivityMembersInjector;
import tiny.biscuit.assistant2.ui.news.like.LikeArticlesPresenter;
import tiny.biscuit.assistant2.ui.news.like.LikeFragmentMembersInjector;
import tiny.biscuit.assistant2.ui.news.source.NewsSourceActivity;
import tiny.biscuit.assistant2.ui.news.source.NewsSourceActivityMembersInjector;
import tiny.biscuit.assistant2.ui.news.source.NewsSourcePresenter;
import tiny.biscuit.assistant2.ui.news.source.NewsSourcePresenterInjector;
import tiny.biscuit.assistant2.ui.practice.PracticePresenterInjector;
import tiny.biscuit.assistant2.ui.practice.PracticePresenter;
import tiny.biscuit.assistant2.ui.practice.VocabularyPracticeActivity;
import tiny.biscuit.assistant2.ui.practice.VocabularyPracticeActivityMembersInjector;
import tiny.biscuit.assistant2.ui.practice.WritingPracticeView;
import tiny.biscuit.assistant2.ui.practice.WritingPracticeViewMembersInjector;
import tiny.biscuit.assistant2.ui.practice.statistic.PracticeProgressListView;
import tiny.biscuit.assistant2.ui.practice.statistic.PracticeProgressListViewMembersInjector;
import tiny.biscuit.assistant2.ui.practice.statistic.PracticeStatisticFragment;
import tiny.biscuit.assistant2.ui.practice.statistic.PracticeStatisticPresenter;
import tiny.biscuit.assistant2.ui.practice.statistic.StatisticDetailMembersInjector;
import tiny.biscuit.assistant2.ui.practice.statistic.StatisticPageMembersInjector;
import tiny.biscuit.assistant2.ui.practice.wordCard.WordCardPracticeActivity;
import tiny.biscuit.assistant2.ui.practice.wordCard.WordCardPracticeActivityMembersInjector;
import tiny.biscuit.assistant2.ui.search.SearchActivity;
import tiny.biscuit.assistant2.ui.search.SearchActivityMembersInjector;
import tiny.biscuit.assistant2.ui.search.SearchPresenterInjector;
import tiny.biscuit.assistant2.ui.search.SearchPresenter;
import tiny.biscuit.assistant2.ui.settings.DisplaySettingsActivity;
import tiny.biscuit.assistant2.ui.settings.DisplaySettingsActivityMembersInjector;
import tiny.biscuit.assistant2.ui.settings.PracticeSettingsActivity;
import tiny.biscuit.assistant2.ui.settings.PracticeSettingsActivityMembersInjector;
import tiny.biscuit.assistant2.ui.settings.SearchSettingsActivity;
import tiny.biscuit.assistant2.ui.settings.SearchSettingsActivityMembersInjector;
import tiny.biscuit.assistant2.ui.settings.voice.TtsSettingsFragment;
import tiny.biscuit.assistant2.ui.settings.voice.VoiceSettingsActivity;
import tiny.biscuit.assistant2.ui.settings.voice.VoiceSettingsActivityInjector;
import tiny.biscuit.assistant2.ui.settings.voice.VoiceSettingsInjector;
import tiny.biscuit.assistant2.ui.shares.details.CustomWordsDetailsInjector;
import tiny.biscuit.assistant2.ui.shares.SharesInjector;
import tiny.biscuit.assistant2.ui.shares.SharesPresenter;
import tiny.biscuit.assistant2.ui.shares.details.CustomWordsDetailsActivity;
import tiny.biscuit.assistant2.ui.shares.details.CustomWordsDetailsActivityInjector;
import tiny.biscuit.assistant2.ui.shares.details.SharesDetailsPresenter;
import tiny.biscuit.assistant2.ui.shares.manager.ShareDataPresenter;
import tiny.biscuit.assistant2.ui.shares.manager.ShareManagerInjector;
import tiny.biscuit.assistant2.ui.tag.add.AddTagActivity;
import tiny.biscuit.assistant2.ui.tag.add.AddTagActivityInjector;
import tiny.biscuit.assistant2.ui.tag.add.AddTagFragment;
import tiny.biscuit.assistant2.ui.tag.add.AddTagInjector;
import tiny.biscuit.assistant2.ui.tag.edit.EditTagsActivity;
import tiny.biscuit.assistant2.ui.tag.edit.EditTagsActivityInjector;
import tiny.biscuit.assistant2.ui.tag.edit.EditTagsInjector;
import tiny.biscuit.assistant2.ui.tag.edit.EditTagsPresenter;
import tiny.biscuit.assistant2.ui.widget.FlashCardPeriodDialogInjector;
import tiny.biscuit.assistant2.ui.widget.FlashCardPeriodDialog;
import tiny.biscuit.assistant2.ui.widget.TagsDialogInjector;
import tiny.biscuit.assistant2.ui.widget.PracticeDialog;
import tiny.biscuit.assistant2.ui.widget.PracticeProgressHeaderWidget;
import tiny.biscuit.assistant2.ui.widget.PracticeProgressHeaderWidgetMembersInjector;
import tiny.biscuit.assistant2.ui.widget.PracticeDialogInjector;
import tiny.biscuit.assistant2.ui.widget.TagsDialog;
import tiny.biscuit.assistant2.ui.widget.WordDetailsView;
import tiny.biscuit.assistant2.ui.widget.WordDetailsViewMembersInjector;
import tiny.biscuit.assistant2.ui.word.customList.CustomListMembersInjector;
import tiny.biscuit.assistant2.ui.word.customList.CustomWordListPresenter;
import tiny.biscuit.assistant2.ui.word.detail.SingleWordDetailActivity;
import tiny.biscuit.assistant2.ui.word.detail.SingleWordDetailActivityMembersInjector;
import tiny.biscuit.assistant2.ui.word.detail.WordDetailActivity;
import tiny.biscuit.assistant2.ui.word.detail.WordDetailActivityMembersInjector;
import tiny.biscuit.assistant2.ui.word.detail.WordDetailFragment;
import tiny.biscuit.assistant2.ui.word.detail.WordDetailFragmentInjector;
import tiny.biscuit.assistant2.ui.word.edit.EditWordActivity;
import tiny.biscuit.assistant2.ui.word.edit.EditWordActivity_MembersInjector;
import tiny.biscuit.assistant2.ui.word.edit.EditWordFragment;
import tiny.biscuit.assistant2.ui.word.edit.EditWordFragmentInjector;

/**
 * The only way to get an instance is builder().appModule(...).build(), because the constructor is
 * private. Every field is set before build returns, so inject can be called on a component as soon
 * as it is built.
 */
public final class AppComponent2 implements AppComponent {
	/**
	 * This constant is true, so any assert written as $assertionsOff || x != null holds whatever x
	 * is and never rejects a null. The null check that does take effect is the one in
	 * Builder.build.
	 */
	private static final boolean $assertionsOff = true;

	/**
	 * Each MembersInjector field is assigned once, in initialize, and is read only by the inject
	 * overload for its type. The injectors keep provider references rather than built objects;
	 * ProcessTextActivityInjector, for example, calls get on its provider each time it injects.
	 */
	private MembersInjector<MainPresenter> mainPresenterInjector;

	private MembersInjector<RestartBroadcastReceiver> restartReceiverInjector;

	private MembersInjector<FloatingKeyboardService> floatingKeyboardServiceInjector;

	private MembersInjector<FloatingCardService> floatingCardServiceInjector;

	private MembersInjector<WebViewerActivity> webViewerActivityInjector;

	private MembersInjector<HistoryPresenter> historyPresenterInjector;

	private MembersInjector<NewsPresenter> newsPresenterInjector;

	private MembersInjector<NewsSourcePresenter> newsSourcePresenterInjector;

	private MembersInjector<ProjectApplication> projectApplicationInjector;

	/**
	 * Filled by StatisticDetailMembersInjector.create, not by a class named after
	 * PracticeStatisticPresenter.
	 */
	private MembersInjector<PracticeStatisticPresenter> practiceStatisticPresenterInjector;

	private MembersInjector<PracticePresenter> practicePresenterInjector;

	private MembersInjector<HistoryFragment> historyFragmentInjector;

	private MembersInjector<MainActivity> mainActivityInjector;

	private MembersInjector<NewsListFragment> newsListFragmentInjector;

	/**
	 * Filled by StatisticPageMembersInjector.create.
	 */
	private MembersInjector<PracticeStatisticFragment> practiceStatisticFragmentInjector;

	private MembersInjector<VocabularyPracticeActivity> vocabularyPracticeActivityInjector;

	private MembersInjector<ClipBoardService> clipBoardServiceInjector;

	private MembersInjector<VoiceSettingsActivity> voiceSettingsActivityInjector;

	private MembersInjector<EditWordFragment> editWordFragmentInjector;

	private MembersInjector<AppUpdateBroadcastReceiver> appUpdateReceiverInjector;

	/**
	 * Filled by LikeFragmentMembersInjector.create, even though the target type is
	 * LikeArticlesPresenter.
	 */
	private MembersInjector<LikeArticlesPresenter> likeArticlesPresenterInjector;

	private MembersInjector<SearchPresenter> searchPresenterInjector;

	private MembersInjector<PracticeSettingsActivity> practiceSettingsActivityInjector;

	private MembersInjector<PracticeReminderReceiver> practiceReminderReceiverInjector;

	private MembersInjector<WordDetailActivity> wordDetailActivityInjector;

	private MembersInjector<SearchSettingsActivity> searchSettingsActivityInjector;

	private MembersInjector<FlashCardReminderReceiver> flashCardReminderReceiverInjector;

	private MembersInjector<FlashCardPeriodDialog> flashCardPeriodDialogInjector;

	private MembersInjector<WordDetailFragment> wordDetailFragmentInjector;

	private MembersInjector<AddTagFragment> addTagFragmentInjector;

	private MembersInjector<EditTagsPresenter> editTagsPresenterInjector;

	private MembersInjector<AddTagActivity> addTagActivityInjector;

	private MembersInjector<DictionaryDownloadActivity> dictionaryDownloadActivityInjector;

	private MembersInjector<OnBoardingActivity> onBoardingActivityInjector;

	private MembersInjector<DisplaySettingsActivity> displaySettingsActivityInjector;

	private MembersInjector<DownloadDictService> downloadDictServiceInjector;

	private MembersInjector<ChatHeadManager> chatHeadManagerInjector;

	private MembersInjector<BackupActivity> backupActivityInjector;

	private MembersInjector<GetVIPActivity> getVipActivityInjector;

	/**
	 * Filled by VoiceSettingsInjector.create.
	 */
	private MembersInjector<TtsSettingsFragment> ttsSettingsFragmentInjector;

	private MembersInjector<PracticeDialog> practiceDialogInjector;

	private MembersInjector<ScreenOnOffService> screenOnOffServiceInjector;

	private MembersInjector<ScreenOnOffBroadcastReceiver> screenOnOffReceiverInjector;

	private MembersInjector<WordDetailsView> wordDetailsViewInjector;

	private MembersInjector<WordContributeActivity> wordContributeActivityInjector;

	private MembersInjector<ContributionDashboardActivity> contributionDashboardActivityInjector;

	private MembersInjector<UserProfileActivity> userProfileActivityInjector;

	private MembersInjector<SearchActivity> searchActivityInjector;

	private MembersInjector<BackupWorker> backupWorkerInjector;

	private MembersInjector<WordCardPracticeActivity> wordCardPracticeActivityInjector;

	private MembersInjector<EditTagsActivity> editTagsActivityInjector;

	private MembersInjector<EditWordActivity> editWordActivityInjector;

	private MembersInjector<NewsSourceActivity> newsSourceActivityInjector;

	private MembersInjector<LikeArticlesActivity> likeArticlesActivityInjector;

	private MembersInjector<WritingPracticeView> writingPracticeViewInjector;

	private MembersInjector<PracticeProgressListView> practiceProgressListViewInjector;

	private MembersInjector<TagsDialog> tagsDialogInjector;

	/**
	 * Filled by ProcessTextActivityInjector, which sets the activity's wordManager from the shared
	 * dictionary repository.
	 */
	private MembersInjector<ProcessTextActivity> processTextActivityInjector;

	private MembersInjector<PracticeProgressHeaderWidget> practiceProgressHeaderWidgetInjector;

	private MembersInjector<SingleWordDetailActivity> singleWordDetailActivityInjector;

	private MembersInjector<CustomWordListPresenter> customWordListPresenterInjector;

	private MembersInjector<ShareDataPresenter> shareDataPresenterInjector;

	private MembersInjector<SharesPresenter> sharesPresenterInjector;

	private MembersInjector<SharesDetailsPresenter> sharesDetailsPresenterInjector;

	private MembersInjector<CustomWordsDetailsActivity> customWordsDetailsActivityInjector;

	/**
	 * These are shared providers, each made by a factory from builder.appModule and passed through
	 * DoubleCheck.provider. The injectors below are handed these same fields rather than calling the
	 * factories themselves.
	 */
	private Provider<Preferences> settingsProvider;

	/**
	 * Built from the module and settingsProvider; consumers include dictionaryRepositoryProvider,
	 * the search presenter and the floating keyboard and download services.
	 */
	private Provider<WordSearchApi> wordSearchApiProvider;

	/**
	 * Built from the module and settingsProvider; consumers include the dictionary repository, the
	 * API repository and the tag dialogs and editors.
	 */
	private Provider<TagDao> tagDaoProvider;

	/**
	 * The provider most injectors take. The repository it holds is built from the search API, the
	 * tag DAO and the preferences.
	 */
	private Provider<DictionaryRepository> dictionaryRepositoryProvider;

	/**
	 * Takes only the module. adsManagerProvider, both TtsController providers,
	 * mainPresenterInjector and dictionaryDownloadActivityInjector read it.
	 */
	private Provider<FirebaseRemoteConfig> remoteConfigProvider;

	/**
	 * Takes only the module, yet most screen injectors receive it.
	 */
	private Provider<EventTracker> eventTrackerProvider;

	/**
	 * Kept apart from reviewTtsManagerProvider. Each has its own DoubleCheck, so a component can
	 * hold two separate TtsController objects. Only floatingCardServiceInjector receives this one.
	 */
	private Provider<TtsController> ttsManagerProvider;

	private Provider<LocalStore> localStoreProvider;

	/**
	 * The TtsController given to six injectors, among them practicePresenterInjector,
	 * mainActivityInjector and ttsSettingsFragmentInjector.
	 */
	private Provider<TtsController> reviewTtsManagerProvider;

	/**
	 * One cached UserManager shared by mainActivityInjector, userProfileActivityInjector and
	 * sharesPresenterInjector.
	 */
	private Provider<UserManager> userManagerProvider;

	/**
	 * Built from preferences, the dictionary repository and remote config, and given to many
	 * injectors that also take eventTrackerProvider.
	 */
	private Provider<AdsManager> adsManagerProvider;

	/**
	 * backupActivityInjector and backupWorkerInjector receive the same provider, so both see one
	 * BackupManager.
	 */
	private Provider<BackupManager> backupManagerProvider;

	/**
	 * Read only by contributionDashboardActivityInjector.
	 */
	private Provider<ContributeManager> contributeManagerProvider;

	/**
	 * Read only by the four share-related injectors created at the end of initialize.
	 */
	private Provider<ApiRepository> apiRepositoryProvider;

	/**
	 * All state is set here through initialize, and there is no other path that fills the fields.
	 */
	private AppComponent2(Builder builder) {
		// Always passes because of $assertionsOff. Builder.build always passes this, so builder is
		// never null on that path either.
		assert $assertionsOff || builder != null;
		initialize(builder);
	}

	/**
	 * Returns a new Builder on every call. The Builder constructor is private, so code outside
	 * this class can only obtain one through this method.
	 */
	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Order in this method is a rule. Each field is read at the moment it is passed to a create
	 * call, so a provider must be assigned above every line that passes it, or that consumer
	 * receives null. DoubleCheck.provider calls the wrapped factory's get only on the first
	 * request and returns that same object for every later get.
	 */
	@SuppressWarnings("unchecked")
	private void initialize(final Builder builder) {

		// Assigned first because wordSearchApi, tagDao, dictionaryRepository, localStore,
		// backupManager, apiRepository and most injectors take settingsProvider.
		this.settingsProvider = DoubleCheck.provider(PreferencesFactory.create(builder.appModule));

		// Receives the cached settingsProvider, not a new Preferences factory, so the search API
		// and every other consumer share one Preferences instance.
		this.wordSearchApiProvider =
				DoubleCheck.provider(
						WordSearchApiFactory.create(builder.appModule, this.settingsProvider));

		// Like wordSearchApiProvider, this needs only the module and settings, so either of the
		// two could come first; both must precede dictionaryRepositoryProvider.
		this.tagDaoProvider = DoubleCheck.provider(TagDaoFactory.create(builder.appModule, this.settingsProvider));

		// Needs wordSearchApiProvider, tagDaoProvider and settingsProvider. Moving this line above
		// any of them would pass null for that input.
		this.dictionaryRepositoryProvider =
				DoubleCheck.provider(DictionaryRepositoryFactory.create(
						builder.appModule, this.wordSearchApiProvider, this.tagDaoProvider, this.settingsProvider));

		// Has no provider inputs, but it must be set before adsManagerProvider on the next
		// statement and before both TtsController providers.
		this.remoteConfigProvider = DoubleCheck.provider(RemoteConfigFactory.create(builder.appModule));

		// Closes the chain settings, then search API and tag DAO, then dictionary repository, plus
		// remote config. It is the last shared provider mainPresenterInjector needs.
		this.adsManagerProvider =
				DoubleCheck.provider(
						AdsManagerFactory.create(
								builder.appModule, this.settingsProvider, this.dictionaryRepositoryProvider, this.remoteConfigProvider));

		// The first injector built. All five providers it takes are assigned above.
		this.mainPresenterInjector =
				MainInjector.create(
						this.settingsProvider, this.adsManagerProvider, this.wordSearchApiProvider, this.dictionaryRepositoryProvider, this.remoteConfigProvider);

		// Needs only preferences.
		this.restartReceiverInjector = RestartReceiverInjector.create(this.settingsProvider);

		// Placed here because it has no provider inputs and must come before
		// floatingKeyboardServiceInjector, the first injector that takes it.
		this.eventTrackerProvider = DoubleCheck.provider(EventTrackerFactory.create(builder.appModule));

		// Takes the cached event tracker, preferences and search API.
		this.floatingKeyboardServiceInjector =
				FloatingKeyboardServiceInjector.create(
						this.eventTrackerProvider, this.settingsProvider, this.wordSearchApiProvider);

		// Built from settings and remote config, both assigned above. It gets its own DoubleCheck,
		// separate from the review TTS provider further down.
		this.ttsManagerProvider =
				DoubleCheck.provider(TtsManagerFactory.create(builder.appModule, this.settingsProvider, this.remoteConfigProvider));

		// The only consumer of ttsManagerProvider. It also shares the dictionary repository and
		// tag DAO with the screen injectors.
		this.floatingCardServiceInjector =
				FloatingCardServiceInjector.create(
						this.settingsProvider, this.dictionaryRepositoryProvider, this.tagDaoProvider, this.ttsManagerProvider);

		// Must precede webViewerActivityInjector and the news injectors that read it.
		this.localStoreProvider = DoubleCheck.provider(LocalStoreFactory.create(builder.appModule, this.settingsProvider));

		// Receives localStoreProvider, which was assigned directly above.
		this.webViewerActivityInjector =
				WebViewerActivityInjector.create(
						this.localStoreProvider, this.settingsProvider, this.dictionaryRepositoryProvider, this.eventTrackerProvider);

		// Takes the dictionary repository, tag DAO, event tracker, preferences and ads manager,
		// all assigned above.
		this.historyPresenterInjector =
				HistoryPresenterInjector.create(
						this.dictionaryRepositoryProvider, this.tagDaoProvider, this.eventTrackerProvider, this.settingsProvider, this.adsManagerProvider);

		// newsPresenterInjector and newsSourcePresenterInjector read the same localStoreProvider,
		// so both presenters see one LocalStore.
		this.newsPresenterInjector = NewsPresenterInjector.create(this.localStoreProvider, this.settingsProvider);

		this.newsSourcePresenterInjector = NewsSourcePresenterInjector.create(this.localStoreProvider, this.settingsProvider);

		// ProjectApplication needs only the search API and preferences.
		this.projectApplicationInjector = ProjectApplicationInjector.create(this.wordSearchApiProvider, this.settingsProvider);

		// StatisticDetailMembersInjector supplies the injector stored for
		// PracticeStatisticPresenter.
		this.practiceStatisticPresenterInjector =
				StatisticDetailMembersInjector.create(
						this.dictionaryRepositoryProvider, this.tagDaoProvider, this.settingsProvider);

		// Assigned before practicePresenterInjector, which is the first injector to read it.
		this.reviewTtsManagerProvider =
				DoubleCheck.provider(ReviewTtsManagerFactory.create(builder.appModule, this.settingsProvider, this.remoteConfigProvider));

		// Receives the review TtsController, not ttsManagerProvider.
		this.practicePresenterInjector =
				PracticePresenterInjector.create(
						this.reviewTtsManagerProvider, this.dictionaryRepositoryProvider, this.settingsProvider, this.tagDaoProvider);

		// Needs no repository, only the event tracker, ads manager and preferences.
		this.historyFragmentInjector =
				HistoryFragmentInjector.create(this.eventTrackerProvider, this.adsManagerProvider, this.settingsProvider);

		// Has no provider inputs. It must precede mainActivityInjector on the next statement.
		this.userManagerProvider = DoubleCheck.provider(UserManagerFactory.create(builder.appModule));

		// Reads five shared providers, including the review TtsController and the user manager.
		this.mainActivityInjector =
				MainActivityInjector.create(
						this.eventTrackerProvider, this.adsManagerProvider, this.reviewTtsManagerProvider, this.userManagerProvider, this.settingsProvider);

		// NewsFragmentMembersInjector fills the NewsListFragment field.
		this.newsListFragmentInjector =
				NewsFragmentMembersInjector.create(this.eventTrackerProvider, this.adsManagerProvider, this.settingsProvider);

		// StatisticPageMembersInjector fills the PracticeStatisticFragment field.
		this.practiceStatisticFragmentInjector =
				StatisticPageMembersInjector.create(
						this.eventTrackerProvider, this.adsManagerProvider, this.dictionaryRepositoryProvider, this.settingsProvider);

		// Takes four shared providers, all assigned above.
		this.vocabularyPracticeActivityInjector =
				VocabularyPracticeActivityMembersInjector.create(
						this.eventTrackerProvider, this.dictionaryRepositoryProvider, this.settingsProvider, this.adsManagerProvider);

		this.clipBoardServiceInjector =
				ClipBoardServiceInjector.create(this.eventTrackerProvider, this.settingsProvider);

		// Needs only the event tracker.
		this.voiceSettingsActivityInjector = VoiceSettingsActivityInjector.create(this.eventTrackerProvider);

		this.editWordFragmentInjector =
				EditWordFragmentInjector.create(this.dictionaryRepositoryProvider, this.settingsProvider);

		this.appUpdateReceiverInjector = AppUpdateReceiverInjector.create(this.settingsProvider);

		// LikeFragmentMembersInjector fills the LikeArticlesPresenter field, using the shared
		// LocalStore and event tracker.
		this.likeArticlesPresenterInjector =
				LikeFragmentMembersInjector.create(this.localStoreProvider, this.eventTrackerProvider);

		// Shares the same search API and repository that mainPresenterInjector received.
		this.searchPresenterInjector =
				SearchPresenterInjector.create(
						this.wordSearchApiProvider, this.dictionaryRepositoryProvider, this.settingsProvider, this.adsManagerProvider);

		this.practiceSettingsActivityInjector =
				PracticeSettingsActivityMembersInjector.create(this.eventTrackerProvider, this.settingsProvider);

		// Like restartReceiverInjector and appUpdateReceiverInjector, this one needs only
		// preferences.
		this.practiceReminderReceiverInjector = PracticeReminderReceiverInjector.create(this.settingsProvider);

		this.wordDetailActivityInjector =
				WordDetailActivityMembersInjector.create(this.dictionaryRepositoryProvider, this.eventTrackerProvider, this.adsManagerProvider, this.settingsProvider);

		this.searchSettingsActivityInjector =
				SearchSettingsActivityMembersInjector.create(this.tagDaoProvider, this.settingsProvider, this.eventTrackerProvider);

		// Takes preferences and the dictionary repository.
		this.flashCardReminderReceiverInjector =
				FlashCardReminderReceiverInjector.create(this.settingsProvider, this.dictionaryRepositoryProvider);

		this.flashCardPeriodDialogInjector =
				FlashCardPeriodDialogInjector.create(this.settingsProvider);

		// Receives the review TtsController, the same one practicePresenterInjector gets.
		this.wordDetailFragmentInjector =
				WordDetailFragmentInjector.create(
						this.reviewTtsManagerProvider, this.eventTrackerProvider, this.dictionaryRepositoryProvider, this.settingsProvider);

		// Takes only the dictionary repository and the tag DAO.
		this.addTagFragmentInjector =
				AddTagInjector.create(this.dictionaryRepositoryProvider, this.tagDaoProvider);

		this.editTagsPresenterInjector =
				EditTagsInjector.create(this.dictionaryRepositoryProvider, this.tagDaoProvider, this.eventTrackerProvider);

		this.addTagActivityInjector = AddTagActivityInjector.create(this.eventTrackerProvider);

		// Takes the event tracker and remote config, both assigned above.
		this.dictionaryDownloadActivityInjector =
				DictionaryDownloadActivityInjector.create(this.eventTrackerProvider, this.remoteConfigProvider);

		this.onBoardingActivityInjector =
				OnBoardingActivityInjector.create(this.settingsProvider, this.eventTrackerProvider);

		this.displaySettingsActivityInjector =
				DisplaySettingsActivityMembersInjector.create(this.settingsProvider, this.eventTrackerProvider);

		// Shares the cached search API with mainPresenterInjector and searchPresenterInjector.
		this.downloadDictServiceInjector =
				DownloadDictServiceInjector.create(this.settingsProvider, this.wordSearchApiProvider);

		this.chatHeadManagerInjector = ChatHeadManagerInjector.create(this.settingsProvider);

		// Must precede backupActivityInjector here and backupWorkerInjector further down.
		this.backupManagerProvider = DoubleCheck.provider(BackupManagerFactory.create(builder.appModule, this.settingsProvider));

		// Reads backupManagerProvider, which was assigned on the line above.
		this.backupActivityInjector =
				BackupActivityInjector.create(
						this.eventTrackerProvider, this.dictionaryRepositoryProvider, this.backupManagerProvider, this.settingsProvider, this.adsManagerProvider);

		this.getVipActivityInjector =
				GetVipActivityInjector.create(this.eventTrackerProvider, this.adsManagerProvider, this.settingsProvider);

		// VoiceSettingsInjector builds the injector stored for TtsSettingsFragment, using the
		// review TtsController.
		this.ttsSettingsFragmentInjector =
				VoiceSettingsInjector.create(this.settingsProvider, this.reviewTtsManagerProvider, this.eventTrackerProvider);

		// Takes the tag DAO and preferences.
		this.practiceDialogInjector =
				PracticeDialogInjector.create(this.tagDaoProvider, this.settingsProvider);

		// The screen on/off service and receiver injectors both read the same settingsProvider.
		this.screenOnOffServiceInjector = ScreenOnOffServiceInjector.create(this.settingsProvider);

		this.screenOnOffReceiverInjector = ScreenOnOffReceiverInjector.create(this.settingsProvider);

		this.wordDetailsViewInjector = WordDetailsViewMembersInjector.create(this.settingsProvider);

		// Takes the dictionary repository and the event tracker.
		this.wordContributeActivityInjector =
				WordContributeActivityInjector.create(this.dictionaryRepositoryProvider, this.eventTrackerProvider);

		// Has no provider inputs. It sits here because its only consumer is created on the next
		// statement.
		this.contributeManagerProvider = DoubleCheck.provider(ContributeManagerFactory.create(builder.appModule));

		this.contributionDashboardActivityInjector =
				ContributionDashboardActivityInjector.create(this.contributeManagerProvider, this.eventTrackerProvider);

		// Gets the same cached UserManager that mainActivityInjector received.
		this.userProfileActivityInjector = UserProfileActivityInjector.create(this.userManagerProvider);

		this.searchActivityInjector =
				SearchActivityMembersInjector.create(this.eventTrackerProvider, this.adsManagerProvider);

		// Gets the same BackupManager provider as backupActivityInjector.
		this.backupWorkerInjector = BackupWorkerInjector.create(this.backupManagerProvider);

		// Takes four shared providers, including the review TtsController.
		this.wordCardPracticeActivityInjector =
				WordCardPracticeActivityMembersInjector.create(
						this.eventTrackerProvider, this.reviewTtsManagerProvider, this.dictionaryRepositoryProvider, this.settingsProvider);

		this.editTagsActivityInjector = EditTagsActivityInjector.create(this.eventTrackerProvider);

		// EditWordActivity_MembersInjector fills the EditWordActivity field and needs only the
		// event tracker.
		this.editWordActivityInjector = EditWordActivity_MembersInjector.create(this.eventTrackerProvider);

		this.newsSourceActivityInjector = NewsSourceActivityMembersInjector.create(this.eventTrackerProvider);

		this.likeArticlesActivityInjector = LikeArticlesActivityMembersInjector.create(this.eventTrackerProvider);

		// Takes the review TtsController and preferences.
		this.writingPracticeViewInjector =
				WritingPracticeViewMembersInjector.create(this.reviewTtsManagerProvider, this.settingsProvider);

		this.practiceProgressListViewInjector =
				PracticeProgressListViewMembersInjector.create(this.settingsProvider, this.tagDaoProvider);

		// Takes only the tag DAO.
		this.tagsDialogInjector = TagsDialogInjector.create(this.tagDaoProvider);

		// Passes the cached repository provider, so every injected ProcessTextActivity gets the
		// component's single DictionaryRepository.
		this.processTextActivityInjector =
				ProcessTextActivityInjector.create(this.dictionaryRepositoryProvider);

		this.practiceProgressHeaderWidgetInjector =
				PracticeProgressHeaderWidgetMembersInjector.create(this.settingsProvider);

		this.singleWordDetailActivityInjector =
				SingleWordDetailActivityMembersInjector.create(this.dictionaryRepositoryProvider);

		// CustomListMembersInjector fills the CustomWordListPresenter field.
		this.customWordListPresenterInjector =
				CustomListMembersInjector.create(this.dictionaryRepositoryProvider, this.settingsProvider);

		// Needs tagDao, dictionaryRepository and settings, all set above. It must stay above the
		// four share injectors that read it.
		this.apiRepositoryProvider =
				DoubleCheck.provider(ApiRepositoryFactory.create(
						builder.appModule, this.tagDaoProvider, this.dictionaryRepositoryProvider, this.settingsProvider));

		// ShareManagerInjector fills the ShareDataPresenter field.
		this.shareDataPresenterInjector =
				ShareManagerInjector.create(this.apiRepositoryProvider, this.dictionaryRepositoryProvider);

		// Combines the API repository with the UserManager shared with mainActivityInjector.
		this.sharesPresenterInjector =
				SharesInjector.create(this.apiRepositoryProvider, this.userManagerProvider, this.settingsProvider);

		// CustomWordsDetailsInjector fills the SharesDetailsPresenter field.
		this.sharesDetailsPresenterInjector =
				CustomWordsDetailsInjector.create(this.apiRepositoryProvider, this.settingsProvider);

		// The last assignment, so from here on every injector and provider field is set.
		this.customWordsDetailsActivityInjector =
				CustomWordsDetailsActivityInjector.create(this.apiRepositoryProvider);
	}

	/**
	 * Each overload only forwards to its injector's injectMembers method. Which injector handles a type is set
	 * solely by the field assignment in initialize.
	 */
	@Override
	public void inject(MainPresenter mainPresenter) {
		// Every injector field is assigned in initialize before the constructor returns, so on a
		// built component this call does not meet an unset field.
		this.mainPresenterInjector.injectMembers(mainPresenter);
	}

	@Override
	public void inject(RestartBroadcastReceiver restartBroadcastReceiver) {
		this.restartReceiverInjector.injectMembers(restartBroadcastReceiver);
	}

	@Override
	public void inject(FloatingKeyboardService floatingKeyboardService) {
		this.floatingKeyboardServiceInjector.injectMembers(floatingKeyboardService);
	}

	@Override
	public void inject(FloatingCardService floatingCardService) {
		this.floatingCardServiceInjector.injectMembers(floatingCardService);
	}

	@Override
	public void inject(WebViewerActivity webViewerActivity) {
		this.webViewerActivityInjector.injectMembers(webViewerActivity);
	}

	@Override
	public void inject(HistoryPresenter historyPresenter) {
		this.historyPresenterInjector.injectMembers(historyPresenter);
	}

	@Override
	public void inject(NewsPresenter newsPresenter) {
		this.newsPresenterInjector.injectMembers(newsPresenter);
	}

	@Override
	public void inject(NewsSourcePresenter newsSourcePresenter) {
		this.newsSourcePresenterInjector.injectMembers(newsSourcePresenter);
	}

	@Override
	public void inject(ProjectApplication projectApplication) {
		this.projectApplicationInjector.injectMembers(projectApplication);
	}

	@Override
	public void inject(PracticeStatisticPresenter practiceStatisticPresenter) {
		// The injector here came from StatisticDetailMembersInjector.
		this.practiceStatisticPresenterInjector.injectMembers(practiceStatisticPresenter);
	}

	@Override
	public void inject(PracticePresenter practicePresenter) {
		this.practicePresenterInjector.injectMembers(practicePresenter);
	}

	@Override
	public void inject(HistoryFragment historyFragment) {
		this.historyFragmentInjector.injectMembers(historyFragment);
	}

	@Override
	public void inject(MainActivity mainActivity) {
		this.mainActivityInjector.injectMembers(mainActivity);
	}

	@Override
	public void inject(NewsListFragment newsListFragment) {
		this.newsListFragmentInjector.injectMembers(newsListFragment);
	}

	@Override
	public void inject(PracticeStatisticFragment practiceStatisticFragment) {
		this.practiceStatisticFragmentInjector.injectMembers(practiceStatisticFragment);
	}

	@Override
	public void inject(VocabularyPracticeActivity vocabularyPracticeActivity) {
		this.vocabularyPracticeActivityInjector.injectMembers(vocabularyPracticeActivity);
	}

	@Override
	public void inject(ClipBoardService clipBoardService) {
		this.clipBoardServiceInjector.injectMembers(clipBoardService);
	}

	@Override
	public void inject(VoiceSettingsActivity voiceSettingsActivity) {
		this.voiceSettingsActivityInjector.injectMembers(voiceSettingsActivity);
	}

	@Override
	public void inject(EditWordFragment editWordFragment) {
		this.editWordFragmentInjector.injectMembers(editWordFragment);
	}

	@Override
	public void inject(AppUpdateBroadcastReceiver appUpdateBroadcastReceiver) {
		this.appUpdateReceiverInjector.injectMembers(appUpdateBroadcastReceiver);
	}

	@Override
	public void inject(LikeArticlesPresenter likeArticlesPresenter) {
		this.likeArticlesPresenterInjector.injectMembers(likeArticlesPresenter);
	}

	@Override
	public void inject(SearchPresenter searchPresenter) {
		this.searchPresenterInjector.injectMembers(searchPresenter);
	}

	@Override
	public void inject(PracticeSettingsActivity practiceSettingsActivity) {
		this.practiceSettingsActivityInjector.injectMembers(practiceSettingsActivity);
	}

	@Override
	public void inject(PracticeReminderReceiver practiceReminderReceiver) {
		this.practiceReminderReceiverInjector.injectMembers(practiceReminderReceiver);
	}

	@Override
	public void inject(WordDetailActivity wordDetailActivity) {
		this.wordDetailActivityInjector.injectMembers(wordDetailActivity);
	}

	@Override
	public void inject(SearchSettingsActivity searchSettingsActivity) {
		this.searchSettingsActivityInjector.injectMembers(searchSettingsActivity);
	}

	@Override
	public void inject(FlashCardReminderReceiver flashCardReminderReceiver) {
		this.flashCardReminderReceiverInjector.injectMembers(flashCardReminderReceiver);
	}

	@Override
	public void inject(FlashCardPeriodDialog flashCardPeriodDialog) {
		this.flashCardPeriodDialogInjector.injectMembers(flashCardPeriodDialog);
	}

	@Override
	public void inject(WordDetailFragment wordDetailFragment) {
		this.wordDetailFragmentInjector.injectMembers(wordDetailFragment);
	}

	@Override
	public void inject(AddTagFragment addTagFragment) {
		this.addTagFragmentInjector.injectMembers(addTagFragment);
	}

	@Override
	public void inject(EditTagsPresenter editTagsPresenter) {
		this.editTagsPresenterInjector.injectMembers(editTagsPresenter);
	}

	@Override
	public void inject(AddTagActivity addTagActivity) {
		this.addTagActivityInjector.injectMembers(addTagActivity);
	}

	@Override
	public void inject(DictionaryDownloadActivity dictionaryDownloadActivity) {
		this.dictionaryDownloadActivityInjector.injectMembers(dictionaryDownloadActivity);
	}

	@Override
	public void inject(OnBoardingActivity onBoardingActivity) {
		this.onBoardingActivityInjector.injectMembers(onBoardingActivity);
	}

	@Override
	public void inject(DisplaySettingsActivity displaySettingsActivity) {
		this.displaySettingsActivityInjector.injectMembers(displaySettingsActivity);
	}

	@Override
	public void inject(DownloadDictService downloadDictService) {
		this.downloadDictServiceInjector.injectMembers(downloadDictService);
	}

	@Override
	public void inject(tiny.biscuit.assistant2.service.floatingKeyboard.ChatHeadManager chatHeadManager) {
		// The fully qualified parameter type names the same ChatHeadManager class that is imported
		// above.
		this.chatHeadManagerInjector.injectMembers(chatHeadManager);
	}

	@Override
	public void inject(BackupActivity backupActivity) {
		this.backupActivityInjector.injectMembers(backupActivity);
	}

	@Override
	public void inject(GetVIPActivity getVIPActivity) {
		this.getVipActivityInjector.injectMembers(getVIPActivity);
	}

	@Override
	public void inject(TtsSettingsFragment ttsSettingsFragment) {
		// This goes through the injector from VoiceSettingsInjector, which supplies preferences,
		// the review TtsController and the event tracker.
		this.ttsSettingsFragmentInjector.injectMembers(ttsSettingsFragment);
	}

	@Override
	public void inject(PracticeDialog practiceDialog) {
		this.practiceDialogInjector.injectMembers(practiceDialog);
	}

	@Override
	public void inject(ScreenOnOffService screenOnOffService) {
		this.screenOnOffServiceInjector.injectMembers(screenOnOffService);
	}

	@Override
	public void inject(ScreenOnOffBroadcastReceiver screenOnOffBroadcastReceiver) {
		this.screenOnOffReceiverInjector.injectMembers(screenOnOffBroadcastReceiver);
	}

	@Override
	public void inject(WordDetailsView wordDetailsView) {
		this.wordDetailsViewInjector.injectMembers(wordDetailsView);
	}

	@Override
	public void inject(WordContributeActivity wordContributeActivity) {
		this.wordContributeActivityInjector.injectMembers(wordContributeActivity);
	}

	@Override
	public void inject(ContributionDashboardActivity contributionDashboardActivity) {
		this.contributionDashboardActivityInjector.injectMembers(contributionDashboardActivity);
	}

	@Override
	public void inject(UserProfileActivity userProfileActivity) {
		this.userProfileActivityInjector.injectMembers(userProfileActivity);
	}

	@Override
	public void inject(SearchActivity searchActivity) {
		this.searchActivityInjector.injectMembers(searchActivity);
	}

	@Override
	public void inject(BackupWorker backupWorker) {
		// Receives the BackupManager provider that BackupActivity also uses.
		this.backupWorkerInjector.injectMembers(backupWorker);
	}

	@Override
	public void inject(WordCardPracticeActivity wordCardPracticeActivity) {
		this.wordCardPracticeActivityInjector.injectMembers(wordCardPracticeActivity);
	}

	@Override
	public void inject(EditTagsActivity editTagsActivity) {
		this.editTagsActivityInjector.injectMembers(editTagsActivity);
	}

	@Override
	public void inject(EditWordActivity editWordActivity) {
		this.editWordActivityInjector.injectMembers(editWordActivity);
	}

	@Override
	public void inject(NewsSourceActivity newsSourceActivity) {
		this.newsSourceActivityInjector.injectMembers(newsSourceActivity);
	}

	@Override
	public void inject(LikeArticlesActivity likeArticlesActivity) {
		this.likeArticlesActivityInjector.injectMembers(likeArticlesActivity);
	}

	@Override
	public void inject(WritingPracticeView writingPracticeView) {
		this.writingPracticeViewInjector.injectMembers(writingPracticeView);
	}

	@Override
	public void inject(PracticeProgressListView practiceProgressListView) {
		this.practiceProgressListViewInjector.injectMembers(practiceProgressListView);
	}

	@Override
	public void inject(TagsDialog tagsDialog) {
		this.tagsDialogInjector.injectMembers(tagsDialog);
	}

	@Override
	public void inject(ProcessTextActivity processTextActivity) {
		// Ends in ProcessTextActivityInjector.injectMembers. A null argument throws
		// NullPointerException; otherwise wordManager is set to the cached DictionaryRepository.
		this.processTextActivityInjector.injectMembers(processTextActivity);
	}

	@Override
	public void inject(PracticeProgressHeaderWidget practiceProgressHeaderWidget) {
		this.practiceProgressHeaderWidgetInjector.injectMembers(practiceProgressHeaderWidget);
	}

	@Override
	public void inject(SingleWordDetailActivity singleWordDetailActivity) {
		this.singleWordDetailActivityInjector.injectMembers(singleWordDetailActivity);
	}

	@Override
	public void inject(CustomWordListPresenter customWordListPresenter) {
		this.customWordListPresenterInjector.injectMembers(customWordListPresenter);
	}

	@Override
	public void inject(ShareDataPresenter shareDataPresenter) {
		this.shareDataPresenterInjector.injectMembers(shareDataPresenter);
	}

	@Override
	public void inject(SharesPresenter sharesPresenter) {
		this.sharesPresenterInjector.injectMembers(sharesPresenter);
	}

	@Override
	public void inject(SharesDetailsPresenter sharesDetailsPresenter) {
		this.sharesDetailsPresenterInjector.injectMembers(sharesDetailsPresenter);
	}

	@Override
	public void inject(CustomWordsDetailsActivity customWordsDetailsActivity) {
		this.customWordsDetailsActivityInjector.injectMembers(customWordsDetailsActivity);
	}

	/**
	 * Holds the single required module until build hands it to the component.
	 */
	public static final class Builder {
		/**
		 * Null until appModule(...) is called, and build checks for that.
		 */
		private AppModule appModule;

		private Builder() {
		}

		/**
		 * Each call constructs a new AppComponent2. Two builds from one Builder therefore give two
		 * components with separate DoubleCheck caches, built on the same AppModule object.
		 */
		public AppComponent build() {
			if (appModule == null) {
				// AppModule is in this package, so the message reads
				// tiny.biscuit.assistant2.AppModule must be set.
				throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
			}
			// Passes this Builder so the constructor can read appModule from it.
			return new AppComponent2(this);
		}

		public Builder appModule(AppModule appModule) {
			// Stores whatever Preconditions.checkNotNull returns; build() only checks that the stored value is
			// non-null.
			this.appModule = Preconditions.checkNotNull(appModule);
			// Returns the same Builder for chaining. A second call replaces the stored module.
			return this;
		}
	}
}
