/*
 * Defines the base page: a content view plus hooks that PageController calls as the page is
 * pushed, covered, revealed and removed, and a type that rebuilds the page from a Parcel.
 * pageTypes maps each type to an index that PageParceler writes first, after which the page writes
 * its own state with store and its type reads it back in build.
 */
package com.fenvoto.youpicandroid.page

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.view.WindowManager

import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.page.type.AlbumCreatorPage
import com.fenvoto.youpicandroid.page.type.AlbumEditorPage
import com.fenvoto.youpicandroid.page.type.AlbumPage
import com.fenvoto.youpicandroid.page.type.BlogPage
import com.fenvoto.youpicandroid.page.type.ChapterPage
import com.fenvoto.youpicandroid.page.type.CommentsPage
import com.fenvoto.youpicandroid.page.type.ConversationPage
import com.fenvoto.youpicandroid.page.type.CoursePage
import com.fenvoto.youpicandroid.page.type.EndorsersPage
import com.fenvoto.youpicandroid.page.type.EventsPage
import com.fenvoto.youpicandroid.page.type.ExplorePage
import com.fenvoto.youpicandroid.page.type.HomePage
import com.fenvoto.youpicandroid.page.type.ImageEditorPage
import com.fenvoto.youpicandroid.page.type.ImagePage
import com.fenvoto.youpicandroid.page.type.InboxPage
import com.fenvoto.youpicandroid.page.type.LearnPage
import com.fenvoto.youpicandroid.page.type.MainPage
import com.fenvoto.youpicandroid.page.type.NotificationsPage
import com.fenvoto.youpicandroid.page.type.OnboardingPage
import com.fenvoto.youpicandroid.page.type.PremiumPage
import com.fenvoto.youpicandroid.page.type.PrivacyPage
import com.fenvoto.youpicandroid.page.type.SearchPage
import com.fenvoto.youpicandroid.page.type.SettingsPage
import com.fenvoto.youpicandroid.page.type.StatsPage
import com.fenvoto.youpicandroid.page.type.TagFlowPage
import com.fenvoto.youpicandroid.page.type.TermsPage
import com.fenvoto.youpicandroid.page.type.UploadPage
import com.fenvoto.youpicandroid.page.type.UserDetailPage
import com.fenvoto.youpicandroid.page.type.UserEditorPage
import com.fenvoto.youpicandroid.page.type.UserFlowPage
import com.fenvoto.youpicandroid.page.type.UserPage
import com.fenvoto.youpicandroid.page.type.VideoEditorPage
import com.fenvoto.youpicandroid.page.type.VideoPage
import com.fenvoto.youpicandroid.page.type.WorkPage

/**
 * The index of a type in this array identifies it inside a Parcel
 */
val pageTypes: Array<Page.Type> = arrayOf(
    AlbumPage, AlbumCreatorPage, AlbumEditorPage, BlogPage, ChapterPage,
    CommentsPage, CoursePage, EndorsersPage, EventsPage, ExplorePage, HomePage,
    ImagePage, ImageEditorPage, InboxPage, WorkPage, ConversationPage, LearnPage,
    MainPage, NotificationsPage, OnboardingPage, PremiumPage, PrivacyPage, SearchPage,
    SettingsPage, StatsPage, TagFlowPage, TermsPage, UploadPage, UserPage,
    UserEditorPage, UserFlowPage, UserDetailPage, VideoPage, VideoEditorPage
)

open class Page(
    val type: Type,
    val content: View,
    private val hideStatus: Boolean = false
) {
    /**
     * Called when storing state in a Parcel object
     */
    open fun store(parcel: Parcel) {}
    
    /**
     * Applies the status bar icon tint and the status bar visibility of this page
     */
    open fun onShow() {
        // Does nothing when no activity or window is available.
        App.activity?.window?.apply {
            // The light status bar flag needs API 23, so older devices keep their default icon
            // tint.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val flags = decorView.systemUiVisibility
                // 0 sets the flag for dark icons, 1 clears it for light icons, and any other value
                // leaves the current flags as they are.
                when (contentTint) {
                    0 -> decorView.systemUiVisibility = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    1 -> decorView.systemUiVisibility = flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                }
            }
            
            // Set or cleared on every show, so the fullscreen state follows whichever page was
            // shown last.
            if (hideStatus) addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            else clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }
    
    // PageController opens a new layer for a page whose value is 1; any other value joins the
    // current layer.
    open val animation = 0
    
    /**
     * Override to set the status bar icon tint
     */
    open val contentTint = 0
    
    open fun onDetach() {}
    
    open fun onHide() {}
    
    open fun onVisible() {}
    
    // Return true to consume the back press; false lets PageController pop this page.
    open fun onBack() = false
    
    // Wraps the page so its type index and stored state can be written to a Parcel.
    fun parceler(): Parcelable = PageParceler(this)
    
    /**
     * A class used to create a page from a Parcel
     */
    abstract class Type {
        private val parents: Array<Type> = emptyArray()
        
        // Receives the parcel just after the type index and must read fields in the order store
        // wrote them.
        abstract fun build(parcel: Parcel): Page
    }
}
