/*
 * Groups static one-line helpers, each forwarding a single call to an Android framework or
 * widget-library object: view focus and keyboard-cluster settings, outline shadow colors, autofill
 * ids, saving styled-attribute data, and building framework value objects. The helpers hold and
 * share no state and need no call order. Each returns or sets exactly what the wrapped member
 * does, so null or invalid arguments behave as that member defines.
 */
package androidx.tracing;

import android.app.Notification;
import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.loader.ResourcesLoader;
import android.media.session.MediaSessionManager;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.autofill.AutofillId;
import android.view.inputmethod.EditorInfo;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.github.lany192.picker.NumberPicker;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.navigation.NavigationBarItemView;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Map;

public final /* synthetic */ class Trace$$ExternalSyntheticApiModelOutline0 {
    /**
     * Returns the picker's focusable mode as an int, the read side of setFocusable below.
     */
    public static /* synthetic */ int getFocusable(NumberPicker value) {
        return value.getFocusable();
    }

    /**
     * Package name, pid and uid go straight to the RemoteUserInfo constructor, with no checks
     * here.
     */
    public static /* synthetic */ MediaSessionManager.RemoteUserInfo createRemoteUserInfo(String str, int i, int i2) {
        return new MediaSessionManager.RemoteUserInfo(str, i, i2);
    }

    public static /* synthetic */ Notification.DecoratedMediaCustomViewStyle createDecoratedMediaCustomViewStyle() {
        return new Notification.DecoratedMediaCustomViewStyle();
    }

    /**
     * Hands the styleable array, attribute set, resolved TypedArray and default style values to
     * the view unchanged. The TypedArray is neither read nor recycled here, so the caller still
     * owns it.
     */
    public static /* synthetic */ void saveViewPager2AttributeData(ViewPager2 viewPager2, Context context, int[] iArr, AttributeSet attributeSet, TypedArray typedArray, int i, int i2) {
        viewPager2.saveAttributeDataForStyleable(context, iArr, attributeSet, typedArray, i, i2);
    }

    public static /* synthetic */ void setDefaultFocusHighlightEnabled(NavigationBarItemView navigationBarItemView, boolean z) {
        navigationBarItemView.setDefaultFocusHighlightEnabled(z);
    }

    /**
     * The int is a focusable mode such as View.FOCUSABLE or View.FOCUSABLE_AUTO, not a boolean.
     */
    public static /* synthetic */ void setFocusable(NumberPicker numberPicker, int i) {
        numberPicker.setFocusable(i);
    }

    public static /* synthetic */ void setKeyboardNavigationCluster(AppBarLayout appBarLayout, boolean z) {
        appBarLayout.setKeyboardNavigationCluster(z);
    }

    public static /* synthetic */ void truncateAtChange() {
    }

    /**
     * The caller's map is passed to the constructor unchanged, so its entries define the delegate
     * regions.
     */
    public static /* synthetic */ AccessibilityNodeInfo.TouchDelegateInfo createTouchDelegateInfo(Map map) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(map);
    }

    public static /* synthetic */ ResourcesLoader createResourcesLoader() {
        return new ResourcesLoader();
    }

    /**
     * Ambient and spot shadow colors are separate settings, so tinting the whole outline shadow
     * takes both this helper and the next.
     */
    public static /* synthetic */ void setOutlineAmbientShadowColor(BottomAppBar bottomAppBar, int i) {
        bottomAppBar.setOutlineAmbientShadowColor(i);
    }

    public static /* synthetic */ void setOutlineSpotShadowColor(BottomAppBar bottomAppBar, int i) {
        bottomAppBar.setOutlineSpotShadowColor(i);
    }

    public static /* synthetic */ void saveRecyclerViewAttributeData(RecyclerView recyclerView, Context context, int[] iArr, AttributeSet attributeSet, TypedArray typedArray, int i, int i2) {
        recyclerView.saveAttributeDataForStyleable(context, iArr, attributeSet, typedArray, i, i2);
    }

    /**
     * Assigns the public field directly, so the array reference itself is stored and later changes
     * to that array show through the EditorInfo.
     */
    public static /* synthetic */ void setContentMimeTypes(EditorInfo editorInfo, String[] strArr) {
        editorInfo.contentMimeTypes = strArr;
    }

    public static /* synthetic */ AutofillId getAutofillId(TextInputLayout textInputLayout) {
        return textInputLayout.getAutofillId();
    }
}
