/*
 * Declares the Dagger component that the application builds once from AppModule and keeps for
 * global use. Every listed class calls its matching inject overload on it to have its @Inject
 * fields filled. Because the component is @Singleton, bindings scoped @Singleton in AppModule are
 * created once per component instance and shared among all these targets. The component must exist
 * before any inject call. ProjectApplication builds it in onCreate, which runs before activities,
 * services and receivers are created.
 */
package tiny.biscuit.assistant2

import dagger.Component
import javax.inject.Singleton
import tiny.biscuit.assistant2.alarm.FlashCardReminderReceiver
import tiny.biscuit.assistant2.alarm.PracticeReminderReceiver
import tiny.biscuit.assistant2.receiver.AppUpdateBroadcastReceiver
import tiny.biscuit.assistant2.receiver.RestartBroadcastReceiver
import tiny.biscuit.assistant2.receiver.ScreenOnOffBroadcastReceiver
import tiny.biscuit.assistant2.service.ClipBoardService
import tiny.biscuit.assistant2.service.DownloadDictService
import tiny.biscuit.assistant2.service.FloatingCardService
import tiny.biscuit.assistant2.service.ScreenOnOffService
import tiny.biscuit.assistant2.service.floatingKeyboard.ChatHeadManager
import tiny.biscuit.assistant2.service.floatingKeyboard.FloatingKeyboardService
import tiny.biscuit.assistant2.ui.DictionaryDownloadActivity
import tiny.biscuit.assistant2.ui.GetVIPActivity
import tiny.biscuit.assistant2.ui.OnBoardingActivity
import tiny.biscuit.assistant2.ui.UserProfileActivity
import tiny.biscuit.assistant2.ui.WebViewerActivity
import tiny.biscuit.assistant2.ui.backup.BackupActivity
import tiny.biscuit.assistant2.ui.backup.BackupWorker
import tiny.biscuit.assistant2.ui.contribute.ContributionDashboardActivity
import tiny.biscuit.assistant2.ui.contribute.WordContributeActivity
import tiny.biscuit.assistant2.ui.history.HistoryFragment
import tiny.biscuit.assistant2.ui.history.HistoryPresenter
import tiny.biscuit.assistant2.ui.main.MainActivity
import tiny.biscuit.assistant2.ui.main.MainPresenter
import tiny.biscuit.assistant2.ui.news.NewsListFragment
import tiny.biscuit.assistant2.ui.news.NewsPresenter
import tiny.biscuit.assistant2.ui.news.like.LikeArticlesActivity
import tiny.biscuit.assistant2.ui.news.like.LikeArticlesPresenter
import tiny.biscuit.assistant2.ui.news.source.NewsSourceActivity
import tiny.biscuit.assistant2.ui.news.source.NewsSourcePresenter
import tiny.biscuit.assistant2.ui.practice.PracticePresenter
import tiny.biscuit.assistant2.ui.practice.VocabularyPracticeActivity
import tiny.biscuit.assistant2.ui.practice.WritingPracticeView
import tiny.biscuit.assistant2.ui.practice.statistic.PracticeProgressListView
import tiny.biscuit.assistant2.ui.practice.statistic.PracticeStatisticFragment
import tiny.biscuit.assistant2.ui.practice.statistic.PracticeStatisticPresenter
import tiny.biscuit.assistant2.ui.practice.wordCard.WordCardPracticeActivity
import tiny.biscuit.assistant2.ui.search.SearchActivity
import tiny.biscuit.assistant2.ui.search.SearchPresenter
import tiny.biscuit.assistant2.ui.settings.DisplaySettingsActivity
import tiny.biscuit.assistant2.ui.settings.PracticeSettingsActivity
import tiny.biscuit.assistant2.ui.settings.SearchSettingsActivity
import tiny.biscuit.assistant2.ui.settings.voice.TtsSettingsFragment
import tiny.biscuit.assistant2.ui.settings.voice.VoiceSettingsActivity
import tiny.biscuit.assistant2.ui.shares.SharesPresenter
import tiny.biscuit.assistant2.ui.shares.details.CustomWordsDetailsActivity
import tiny.biscuit.assistant2.ui.shares.details.SharesDetailsPresenter
import tiny.biscuit.assistant2.ui.shares.manager.ShareDataPresenter
import tiny.biscuit.assistant2.ui.tag.add.AddTagActivity
import tiny.biscuit.assistant2.ui.tag.add.AddTagFragment
import tiny.biscuit.assistant2.ui.tag.edit.EditTagsActivity
import tiny.biscuit.assistant2.ui.tag.edit.EditTagsPresenter
import tiny.biscuit.assistant2.ui.widget.FlashCardPeriodDialog
import tiny.biscuit.assistant2.ui.widget.PracticeDialog
import tiny.biscuit.assistant2.ui.widget.PracticeProgressHeaderWidget
import tiny.biscuit.assistant2.ui.widget.TagsDialog
import tiny.biscuit.assistant2.ui.widget.WordDetailsView
import tiny.biscuit.assistant2.ui.word.customList.CustomWordListPresenter
import tiny.biscuit.assistant2.ui.word.detail.SingleWordDetailActivity
import tiny.biscuit.assistant2.ui.word.detail.WordDetailActivity
import tiny.biscuit.assistant2.ui.word.detail.WordDetailFragment
import tiny.biscuit.assistant2.ui.word.edit.EditWordActivity
import tiny.biscuit.assistant2.ui.word.edit.EditWordFragment

/**
 * Dagger generates the implementation from this interface. Because AppModule is listed here, the
 * generated builder used in ProjectApplication exposes an appModule setter.
 */
@Singleton
@Component(modules = arrayOf(AppModule::class))
interface AppComponent {
    fun inject(target: ProjectApplication)

    /**
     * Android creates broadcast receivers itself through their no-argument constructors. They
     * therefore cannot receive dependencies by constructor and rely on these field-injection
     * methods instead.
     */
    fun inject(target: FlashCardReminderReceiver)
    fun inject(target: PracticeReminderReceiver)
    fun inject(target: AppUpdateBroadcastReceiver)
    fun inject(target: RestartBroadcastReceiver)
    fun inject(target: ScreenOnOffBroadcastReceiver)

    /**
     * Services are likewise instantiated by the system, so each one passes itself to its overload
     * to receive dependencies.
     */
    fun inject(target: ClipBoardService)
    fun inject(target: DownloadDictService)
    fun inject(target: FloatingCardService)
    fun inject(target: ScreenOnOffService)
    fun inject(target: FloatingKeyboardService)
    fun inject(target: ChatHeadManager)

    /**
     * Activities and fragments are also created by the framework. ProcessTextActivity, for
     * example, calls its overload from its init block, which runs at construction and so before
     * onCreate.
     */
    fun inject(target: DictionaryDownloadActivity)
    fun inject(target: GetVIPActivity)
    fun inject(target: OnBoardingActivity)
    fun inject(target: UserProfileActivity)
    fun inject(target: WebViewerActivity)

    fun inject(target: HistoryFragment)
    fun inject(target: HistoryPresenter)

    fun inject(target: BackupActivity)
    fun inject(target: BackupWorker)
    fun inject(target: ContributionDashboardActivity)
    fun inject(target: WordContributeActivity)

    fun inject(target: MainActivity)
    fun inject(target: MainPresenter)

    fun inject(target: NewsListFragment)
    fun inject(target: NewsPresenter)
    fun inject(target: LikeArticlesActivity)
    fun inject(target: LikeArticlesPresenter)
    fun inject(target: NewsSourceActivity)
    fun inject(target: NewsSourcePresenter)

    fun inject(target: VocabularyPracticeActivity)
    fun inject(target: WritingPracticeView)
    fun inject(target: PracticePresenter)
    fun inject(target: PracticeProgressListView)
    fun inject(target: PracticeStatisticFragment)
    fun inject(target: PracticeStatisticPresenter)
    fun inject(target: WordCardPracticeActivity)

    fun inject(target: SearchActivity)
    fun inject(target: SearchPresenter)

    fun inject(target: DisplaySettingsActivity)
    fun inject(target: PracticeSettingsActivity)
    fun inject(target: SearchSettingsActivity)
    fun inject(target: VoiceSettingsActivity)
    fun inject(target: TtsSettingsFragment)

    fun inject(target: SharesPresenter)
    fun inject(target: CustomWordsDetailsActivity)
    fun inject(target: SharesDetailsPresenter)
    fun inject(target: ShareDataPresenter)

    fun inject(target: AddTagActivity)
    fun inject(target: AddTagFragment)
    fun inject(target: EditTagsActivity)
    fun inject(target: EditTagsPresenter)

    fun inject(target: PracticeProgressHeaderWidget)
    fun inject(target: WordDetailsView)

    /**
     * To make a new class injectable, add one overload with that exact class as the parameter
     * type, because Dagger picks the method by the argument's static type.
     */
    fun inject(target: FlashCardPeriodDialog)
    fun inject(target: PracticeDialog)
    fun inject(target: TagsDialog)

    fun inject(target: CustomWordListPresenter)
    fun inject(target: SingleWordDetailActivity)
    fun inject(target: WordDetailActivity)
    fun inject(target: WordDetailFragment)
    fun inject(target: EditWordActivity)
    fun inject(target: EditWordFragment)

    /**
     * ProcessTextActivity's init block uses this overload to fill wordManager. It only works if
     * ProjectApplication.appComponent has already been assigned; otherwise reading that lateinit
     * property throws UninitializedPropertyAccessException.
     */
    fun inject(target: ProcessTextActivity)
}
