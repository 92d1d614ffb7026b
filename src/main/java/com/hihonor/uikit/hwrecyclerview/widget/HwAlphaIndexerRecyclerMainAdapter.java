/*
 * Keeps a list of sortable items in sorted order, groups them into sections by label, and drives a
 * pop-up overlay that shows the current section and the leading characters found inside it.
 * rebuildIndex works out each item's section label, counts items per label, sorts the labels and
 * the items, builds a HwRecyclerSectionIndexer from the counts, and records where each new leading
 * character starts within a section. Every data change (add, remove, update, new comparator) goes
 * through refreshAfterChange, which rebuilds all of this and asks the recycler view to update its
 * scroller. When the index scroller reports a section through onIndexScrolled, the overlay list is
 * filled for that section, sized with computeOverlayScale and placed with updateOverlayPosition.
 * onFadeOverlayView and onCancelFadeOverlayView hide or keep the overlay and track the shown flag,
 * while onCreateHnViewHolder and onBindHnViewHolder let subclasses add their own holder inside
 * each row.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView$ViewHolder;

import com.hihonor.uikit.hncurvatureround.widget.HnCurvatureRoundUtils;
import com.hihonor.uikit.hwalphaindexerlistview.utils.HwSectionLocaleUtils;
import com.hihonor.uikit.hwalphaindexerlistview.utils.HwTextPinyinUtil;
import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwrecyclerview.card.adapter.HnAbsCardAdapter;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 索引定位打开快速跳转
 *
 * @param <VH> VH
 */
public class HwAlphaIndexerRecyclerMainAdapter<VH extends RecyclerView$ViewHolder> extends HnAbsCardAdapter
        implements HwAlphaSectionIndexer, AlphaIndexScroller$OnIndexedListener {
    /**
     * 拼音“#”替代字符串
     */
    public static final String DIGIT_LABEL = "#";
    /**
     * A label equal to this horizontal ellipsis character is folded into DIGIT_LABEL in
     * rebuildIndex, so it shares the "#" section with empty sort texts.
     */
    private static final String ELLIPSIS = "\u2026";
    private static final String EMPTY = "";
    /**
     * Upper bound on visible rows in the overlay list; computeOverlayScale never returns more, and
     * updateOverlayLayout adds a bottom margin only when the visible count equals it exactly.
     */
    private static final int MAX_SCALE = 5;
    /**
     * Compared with the overlay list size: with more than this many entries and five full visible
     * rows, the list gets an extra bottom margin.
     */
    private static final int MAX_SCALE_STEP = 5;
    private static final int MIN_SCALE = 1;
    private static final int FIRST_INDEX = 0;
    /**
     * Used both as the divisor that centers the lone bubble vertically and as the multiplier for
     * the top margin in computeOverlayScale.
     */
    private static final int SECTION_OFFSET = 2;
    private static final int STEP_ONE = 1;
    private static final int STEP_TWO = 2;
    /**
     * Returned by the position and section lookups while no section indexer exists.
     */
    private static final int NO_POSITION = -1;
    /**
     * Guards only the Collections.sort call in sort, so two sorts through this adapter never
     * reorder sortItems at the same time; other reads and writes of the list are not under this
     * lock.
     */
    private final Object sortLock = new Object();
    /**
     * item排序文字与Label的对应关系
     */
    Map<String, String> labelMap;
    /**
     * sectionIndexer引用
     */
    private HwRecyclerSectionIndexer sectionIndexer;
    boolean sectionsReady = false;
    /**
     * Key（String）：section内容，Value：此section内各姓的开始信息列表
     */
    private HashMap<String, ArrayList<AlphaIndexerOverlayAdapter$FamilyNameInfo>> sectionFamilyNames =
            new HashMap<>();
    /**
     * 上下文
     */
    private Context context;
    /**
     * Adapter数据列表
     */
    private List<HwAlphaIndexerRecyclerMainAdapter$SortItem> sortItems = new ArrayList<>();
    /**
     * When null, rebuildIndex falls back to Collator.getInstance() for the default locale, for
     * both the labels and the items.
     */
    private Comparator<String> stringComparator;
    /**
     * 订阅RecyclerView 索引定位控件 实现索引打开快速跳转
     */
    private HwAlphaIndexerRecyclerView recyclerView2;
    /**
     * 添加快速跳转 adapter，弹出岛呈现效果
     */
    private AlphaIndexerOverlayAdapter overlayAdapter;
    /**
     * 添加快速跳转 actionlist
     */
    private FamilyBodyRecyclerView familyRecyclerView;
    /**
     * 弹出岛section中的TextView
     */
    private TextView overLaySectionTextView;
    /**
     * section 文字颜色
     */
    private int overlayColorFirst;
    /**
     * section 背景着色
     */
    private int overlayColorSecond;
    /**
     * 弹出岛背景色
     */
    private int overlayBodyBgColor;
    /**
     * 弹出岛上顶背景渐变色资源
     */
    private int overlayTopGradientRes;
    /**
     * 弹出岛底背景渐变色资源
     */
    private int overlayBottomGradientRes;
    /**
     * 定制栏bar弹出岛标题overlay
     */
    private FrameLayout overlaySectionContainer;
    /**
     * 定制栏容器
     */
    private FrameLayout familyRecyclerContainer;
    /**
     * IndexerList ItemView 布局
     */
    private int itemLayoutId;
    /**
     * ItemView 布局中的TextView
     */
    private int textViewResId;
    /**
     * 打开快速跳转标志位
     */
    private boolean overlayViewShown;
    /**
     * AlphaIndexer距离 Indexer 安全距离
     */
    private int overlaySafeDistance;

    /**
     * Subtracted, together with the safe distance, from the height available to the overlay list
     * in computeOverlayScale; zero reserves nothing.
     */
    private int widgetConflictHeight = 0;

    /**
     * 内部的用于处理快速跳转的 适配器
     *
     * @param list            RecyclerView adapter 中的数据集
     * @param context         {@link Context}
     * @param recyclerView    AlphaIndexer载体
     * @param itemLayoutId    item 布局Id
     * @param textViewResId   textView 的资源Id
     * @param overlays        overlay引用
     * @param overlayColor    overlay颜色
     */
    public HwAlphaIndexerRecyclerMainAdapter(List<HwAlphaIndexerRecyclerMainAdapter$SortItem> list, Context context,
                                             HwAlphaIndexerRecyclerView recyclerView, int itemLayoutId, int textViewResId,
                                             FrameLayout overlays, int overlayColor) {
        // Must be set first, because rebuildIndex and initOverlayViews read resources and
        // drawables through it.
        this.context = context;

        // 2.构造IndexerList 列表
        sortItems.clear();
        // The caller's list is copied, so later changes to it are not seen; updateData, addItem or
        // removeItem are the ways to change the data.
        sortItems.addAll(list);
        // Needs only sortItems, so the index and sorted order exist before the overlay views are
        // wired up; no comparator is set yet, so the collator is used here.
        rebuildIndex();

        setItemLayoutId(itemLayoutId);
        setTextViewResId(textViewResId);

        // Called on the helper class itself rather than on this instance, before the overlay views
        // are inflated.
        HwAlphaIndexerRecyclerMainAdapter$OverlayVisibilityHelper.setOverlayColor(overlayColor);
        // Inflates into overlays and connects the overlay adapter and list; recyclerView is stored
        // here through setRecyclerView.
        initOverlayViews(context, overlays, recyclerView);
    }

    /**
     * Orders two strings by length alone: shorter first, and equal lengths or either value null
     * count as equal, so "Zed" and "Abe" compare as 0.
     */
    private int compareByLength(String lhs, String rhs) {
        if (lhs == null || rhs == null) {
            return 0;
        }
        int lhsn = lhs.length();
        int rhsn = rhs.length();

        if (lhsn > rhsn) {
            return 1;
        } else if (lhsn < rhsn) {
            return -1;
        }
        return 0;
    }

    /**
     * Returns the first character of the HwTextPinyinUtil conversion, upper-cased with the English
     * locale, or an empty string when the conversion is empty.
     */
    private String getPinyinInitial(String clazz) {
        String initials = HwTextPinyinUtil.getInstance().convert(clazz);
        if (TextUtils.isEmpty(initials)) {
            return EMPTY;
        }
        if (initials.length() >= 1) {
            return initials.substring(0, 1).toUpperCase(Locale.ENGLISH);
        } else {
            return EMPTY;
        }
    }

    /**
     * Fills sectionFamilyNames with, for each section, the positions where a new leading character
     * starts, counting only items whose leading character differs from the section title. It
     * relies on sortItems being sorted already, so equal leading characters are adjacent and each
     * section is contiguous; a section met again later would replace its earlier list. For
     * example, if "张三", "张四" and "赵五" all have section title "Z", the list for "Z" becomes [张 at
     * 0, 赵 at 2], and an item "Zoe" there is skipped because its first letter equals the title.
     */
    private void buildFamilyNameIndex() {
        if (sortItems != null && sectionIndexer != null) {
            int size = sortItems.size();
            ArrayList<AlphaIndexerOverlayAdapter$FamilyNameInfo> familyNameList = new ArrayList<>();
            // These remember the last recorded leading character and section; they change only
            // when an entry is added, so skipped items do not break a run.
            String tmpFirstLetterOfName = null;
            String tmpFirstLetterOfSection = null;
            for (int i = 0; i < size; i++) {
                String name = sortItems.get(i).getSortText();
                String firstLetterOfName;
                if (TextUtils.isEmpty(name)) {
                    firstLetterOfName = EMPTY;
                } else {
                    // Only the first char is kept, upper-cased with the root locale so Latin
                    // letters can be compared with the section title.
                    firstLetterOfName = String.valueOf(name.charAt(0)).toUpperCase(Locale.ROOT);
                }
                String firstLetterOfSection = sectionIndexer.getSectionTitle(i);

                // Items that already start with their section title add nothing, since the title
                // alone locates them.
                if (!TextUtils.equals(firstLetterOfName, firstLetterOfSection)) {
                    // Same leading character as the last entry means it is already recorded, so
                    // only the first position of each run is kept.
                    if (!TextUtils.equals(tmpFirstLetterOfName, firstLetterOfName)) {
                        AlphaIndexerOverlayAdapter$FamilyNameInfo familyNameInfo =
                                new AlphaIndexerOverlayAdapter$FamilyNameInfo(firstLetterOfName, i);
                        tmpFirstLetterOfName = firstLetterOfName;
                        if (!TextUtils.equals(tmpFirstLetterOfSection, firstLetterOfSection)) {
                            // 新的section开始
                            familyNameList = new ArrayList<>();
                            familyNameList.add(familyNameInfo);
                            sectionFamilyNames.put(firstLetterOfSection, familyNameList);
                            tmpFirstLetterOfSection = firstLetterOfSection;
                        } else {
                            familyNameList.add(familyNameInfo);
                        }
                    }
                }
            }
        }
    }

    /**
     * height is the row height; marginTop becomes the Y of the section bubble's parent, and the
     * list's parent is placed below it by the section text height plus its bottom margin.
     */
    private void updateOverlayPosition(int familyNameListSize, String sectionTitle, int height) {
        Resources res = context.getResources();
        int alpha_overlay_margin_top_portrait = res.getDimensionPixelOffset(
                R.dimen.alpha_overlay_margin_top_portrait);
        int margerTop;
        // && binds tighter than ||: the configured top margin is used when the section height is
        // fixed, or when there is a non-empty list outside the "#" section; otherwise the lone
        // bubble is centered.
        if (recyclerView2.isFixedSectionHeight() || familyNameListSize != 0 && !DIGIT_LABEL.equals(sectionTitle)) {
            margerTop = recyclerView2.getOverlayTopMargin();
        } else {
            // Centers a bubble of the given height; a 1000 px recycler view and a 200 px row give
            // (1000 - 200) / 2 = 400.
            margerTop = (recyclerView2.getHeight() - height) / SECTION_OFFSET;
        }
        // The containers are inner frames of the inflated overlays, so their parents are moved
        // rather than the frames themselves.
        ViewParent familyNameOverlay = overlaySectionContainer.getParent();
        if (familyNameOverlay instanceof View) {
            ((View) familyNameOverlay).setY(margerTop);
        }
        ViewParent familyNameRecyclerOverlay = familyRecyclerContainer.getParent();
        if (familyNameRecyclerOverlay instanceof View) {
            ((View) familyNameRecyclerOverlay).setY(margerTop + res.getDimensionPixelOffset(
                    R.dimen.alpha_overlay_section_textview_height) + res.getDimensionPixelOffset(
                    R.dimen.alpha_overlay_section_margin_bottom));
        }
    }

    /**
     * Sizes and shows the overlay for one section; the early return leaves everything untouched
     * until initOverlayViews has found every view.
     */
    private void updateOverlayLayout(int familyNameListSize, String sectionTitle,
                                     FrameLayout.LayoutParams sectionParams, FrameLayout.LayoutParams recyclerParams,
                                     int section) {
        if (context == null || familyRecyclerView == null
                || familyRecyclerContainer == null || overlaySectionContainer == null
                || overLaySectionTextView == null) {
            return;
        }
        int orientation = context.getResources().getConfiguration().orientation;
        int itemHeight = context.getResources().getDimensionPixelOffset(R.dimen.alphaScroller_overlay_height);
        // 快速跳转列表可见项数
        float itemVisibleNum = computeOverlayScale(itemHeight);
        Drawable sectinOverlay = context.getDrawable(R.drawable.fastscroll_label_phonebook_magic_null_icon);
        sectionParams.height = itemHeight;
        // Empty list or the "#" section: only the bubble is shown and the list container is
        // hidden, keeping its previous layout params.
        if (familyNameListSize == 0 || DIGIT_LABEL.equals(sectionTitle)) {
            familyRecyclerContainer.setLayoutParams(recyclerParams);
            HwAlphaIndexerRecyclerMainAdapter$OverlayVisibilityHelper.showOverlay(overlaySectionContainer);
            familyRecyclerContainer.setVisibility(View.GONE);
        } else {
            // 达到最大可见数时追加底部间距
            int margin = itemVisibleNum == MAX_SCALE
                    && familyNameListSize > MAX_SCALE_STEP ? context.getResources()
                    .getDimensionPixelOffset(R.dimen.margin_l) : 0;
            // With 100 px rows: 3 entries give 300 px; 8 entries with 5 visible give 500 px plus
            // margin_l; 8 entries with 3.5 visible give 350 px and no margin.
            int familyNameHeight = familyNameListSize <= itemVisibleNum ? itemHeight * familyNameListSize
                    : (int) (itemHeight * itemVisibleNum) + margin;
            recyclerParams.height = familyNameHeight;
            familyRecyclerContainer.setLayoutParams(recyclerParams);
            // Back to the top, because onIndexScrolled has just handed the overlay adapter a new
            // section's entries.
            familyRecyclerView.scrollToPosition(FIRST_INDEX);
            HwAlphaIndexerRecyclerMainAdapter$OverlayVisibilityHelper.showOverlay(overlaySectionContainer);
            HwAlphaIndexerRecyclerMainAdapter$OverlayVisibilityHelper.showOverlay(familyRecyclerContainer);
        }
        // Set before positioning, so isOverlayViewShow reports true from here on, also in the
        // bubble-only case.
        overlayViewShown = true;
        updateOverlayPosition(familyNameListSize, sectionTitle, itemHeight);
        if (sectinOverlay != null) {
            // The drawable goes through DrawableCompat.r and DrawableCompat.n with
            // overlayColorSecond; if the resource lookup gave null, the background is set to null.
            Drawable arrayOverlay = DrawableCompat.r(sectinOverlay);
            DrawableCompat.n(arrayOverlay, overlayColorSecond);
        }
        overlaySectionContainer.setBackground(sectinOverlay);
        // The bubble text comes from the section index, not from the family list, so it shows even
        // when the list is hidden.
        overLaySectionTextView.setText(getIndexer().getSectionTitle(section));
        overLaySectionTextView.setTextColor(overlayColorFirst);
        overlaySectionContainer.setLayoutParams(sectionParams);
    }

    /**
     * LayoutInflater.inflate with a non-null root attaches the layout to overlays and returns
     * overlays itself, so each instanceof check tests overlays, and findViewById searches
     * everything inflated into it so far; both layouts end up in the same parent.
     */
    private void initOverlayViews(Context context, FrameLayout overlays, HwAlphaIndexerRecyclerView recyclerView) {
        // 1、添加Section
        View sectionView = LayoutInflater.from(context).inflate(R.layout.recycler_alpha_overlay_section,
                overlays);
        if (sectionView instanceof FrameLayout) {
            overlaySectionContainer = (FrameLayout) sectionView;
            overLaySectionTextView = overlaySectionContainer.findViewById(R.id.overlay_phonebook_textview);
            FrameLayout section = overlaySectionContainer.findViewById(R.id.overlay1);
            // Replaces the container stored just above with the inner overlay1 frame, which is the
            // one later resized, tinted and faded.
            setOverlaySectionContainer(section);
            HnCurvatureRoundUtils.setG2Enable(section, true);
        }

        // 2、添加List
        View familyOverlay = LayoutInflater.from(context).inflate(R.layout.recycler_alpha_overlay_body,
                overlays);
        if (familyOverlay instanceof FrameLayout) {
            familyRecyclerContainer = (FrameLayout) familyOverlay;
            familyRecyclerView = familyRecyclerContainer.findViewById(
                    R.id.familyname_overlay_list);
            familyRecyclerView.setScrollTopEnable(false);
            familyRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            overlayAdapter = new AlphaIndexerOverlayAdapter(context);
            familyRecyclerView.setAdapter(overlayAdapter);
            // Turned off so the overlay list's scrolling is not dispatched to nested-scrolling
            // parents.
            familyRecyclerView.setNestedScrollingEnabled(false);
            familyRecyclerView.setSelectorEnable(true);
            if (this.context != null) {
                HwDividerItemDecoration dividerItemDecoration = new HwDividerItemDecoration(this.context,
                        1, familyRecyclerView, this.context.getDrawable(
                        R.drawable.magic_horizontal_divider_nopadding), false);
                familyRecyclerView.addItemDecoration(dividerItemDecoration);
            }
            // Also swaps familyRecyclerContainer for the inner familyname_overlay_true frame, so
            // the background and gradient lookups below act on that frame.
            initFamilyContainerStyle();
        }
        // 3、设置Adapter、listener，初始化属性
        setAlphaIndexerOverlayAdapter(overlayAdapter);
        // Clicks on overlay entries go to recyclerView as listener, and the overlay adapter reads
        // section data back from this adapter.
        overlayAdapter.setFamilyNameClickListener(recyclerView);
        overlayAdapter.setAlphaSectionIndexer(this);
        // familyRecyclerView is stored before setRecyclerView so that call can hand the recycler
        // view on to it.
        setFamilyRecyclerView(familyRecyclerView);
        overlayAdapter.setFamilyRecyclerView(familyRecyclerView);
        setOverLaySectionTextView(overLaySectionTextView);
        // Loads the overlay colors and gradient resources from recyclerView; the background and
        // gradient code below uses these values, so this call must come first.
        setRecyclerView(recyclerView);
        // Same tinting path as setOverlayBodyBgColor, using overlayBodyBgColor.
        Drawable arrayOverlay = familyRecyclerContainer.getBackground();
        if (arrayOverlay != null) {
            Drawable overlay = DrawableCompat.r(arrayOverlay);
            DrawableCompat.n(overlay, overlayBodyBgColor);
        }
        familyRecyclerContainer.setBackground(arrayOverlay);
        View overlayTopGradient = familyRecyclerContainer.findViewById(R.id.familyname_overlay_top_gradient);
        if (overlayTopGradient != null && this.context != null) {
            overlayTopGradient.setBackground(this.context.getDrawable(overlayTopGradientRes));
        }
        View overlayBottomGradient = familyRecyclerContainer.findViewById(
                R.id.familyname_overlay_bottom_gradient);
        if (overlayBottomGradient != null && this.context != null) {
            overlayBottomGradient.setBackground(this.context.getDrawable(overlayBottomGradientRes));
        }
    }

    /**
     * Wraps comparator in HwAlphaIndexerRecyclerMainAdapter$StringArrayComparator together with
     * this adapter and sorts the array in place.
     */
    private void sortStrings(String[] array, Comparator<? super String> comparator) {
        Arrays.sort(array, new HwAlphaIndexerRecyclerMainAdapter$StringArrayComparator(this, comparator));
    }

    /**
     * 计算快速跳转列表可见项数
     *
     * @param itemHeight 列表项的高
     * @return 可见项数
     */
    private float computeOverlayScale(int itemHeight) {
        // 可见项数
        float itemVisibleNum = MAX_SCALE;
        // 扣除安全距离与冲突区域后的可见项数
        float safeDistanceNum;
        // Without a reduced scroller the answer is MAX_SCALE. With it, the usable height is the
        // view height minus one row, twice the top margin and the section bottom margin, and the
        // smaller of the raw row count and the count after the safe distance and conflict height
        // wins. Example: a 1200 px view, 100 px rows, 100 px top margin and 20 px bottom margin
        // give 880 px, 8.8 rows, and 8.4 with a 40 px safe distance, capped to 5; a 700 px view
        // gives 3.8, then 3.4.
        if (recyclerView2.isAlphaScrollerReduce()) {
            int maxHeight = recyclerView2.getHeight() - itemHeight
                    - recyclerView2.getOverlayTopMargin() * SECTION_OFFSET
                    - context.getResources().getDimensionPixelOffset(R.dimen.alpha_overlay_section_margin_bottom);
            itemVisibleNum = (float) maxHeight / (float) itemHeight;
            safeDistanceNum = (float) (maxHeight - getOverlaySafeDistance() - getWidgetConflictHeight())
                    / (float) itemHeight;
            // Written as a negated comparison, so equal values also pick safeDistanceNum.
            if (!(safeDistanceNum > itemVisibleNum)) {
                itemVisibleNum = safeDistanceNum;
            }
        }
        if (itemVisibleNum > MAX_SCALE) {
            itemVisibleNum = MAX_SCALE;
        }
        return itemVisibleNum;
    }

    /**
     * Recomputes labels, section counts, sorted order and the family-name index from sortItems;
     * every data change ends here, and the order matters because sort returns early until labelMap
     * exists, and buildFamilyNameIndex reads section titles by position from the new indexer,
     * which only line up with the items once they are sorted.
     */
    private void rebuildIndex() {
        // Build the labels list.
        int count = sortItems.size();
        // Insertion order only records labels as first met; the later label sort sets the final
        // order, so only the counts matter here.
        Map<String, Integer> sectionIndexMap = new LinkedHashMap<>();
        // Maps each sort text to its label; duplicate sort texts overwrite with the same label,
        // while their count still rises once per item.
        labelMap = new HashMap<>(count);
        // Cleared because buildFamilyNameIndex only adds or replaces sections and would otherwise
        // keep sections that no longer exist.
        sectionFamilyNames.clear();
        HwSectionLocaleUtils sectionLocaleUtils = HwSectionLocaleUtils.getInstance();
        // Build sections list and section map.
        for (int i = 0; i < count; i++) {
            String key = sortItems.get(i).getSortText();
            String label;
            // Null or empty sort texts go to the "#" section; a null key is allowed in the
            // HashMap.
            if (TextUtils.isEmpty(key)) {
                label = DIGIT_LABEL;
            } else {
                label = sectionLocaleUtils.getLabel(key);
            }
            if (ELLIPSIS.equals(label)) {
                label = DIGIT_LABEL;
            }
            labelMap.put(key, label);
            // If getLabel gives "B", "A", "A" for three items, the map ends as {B=1, A=2}.
            if (sectionIndexMap.containsKey(label)) {
                sectionIndexMap.put(label, sectionIndexMap.get(label) + 1);
            } else {
                sectionIndexMap.put(label, 1);
            }
        }

        // Convert all list/maps into arrays.
        int size = sectionIndexMap.size();
        String[] labels = new String[size];
        labels = sectionIndexMap.keySet().toArray(labels);
        Collator collator = Collator.getInstance();
        /*
         * If the comparator is null, we will use the collator to sort.
         * Otherwise, we will use the comparator to sort.
         */
        if (stringComparator != null) {
            // Sorting the label array, for example to [A, B], sets section order; counts below are
            // read in that order, giving [2, 1].
            sortStrings(labels, stringComparator);
        } else {
            sortStrings(labels, collator);
        }

        int[] counts = new int[size];
        for (int i = 0; i < size; i++) {
            counts[i] = sectionIndexMap.get(labels[i]);
        }
        // The indexer is built from label order and counts alone, so it matches item positions
        // only after the items are sorted into the same section order below.
        sectionIndexer = new HwRecyclerSectionIndexer(labels, counts);

        /*
         * If the comparator is null, we will use the collator to sort.
         * Otherwise, we will use the comparator to sort.
         */
        if (stringComparator != null) {
            // Reorders the items with the same comparator used for the labels and notifies the
            // adapter.
            sort(stringComparator);
        } else {
            sort(collator);
        }
        buildFamilyNameIndex();
    }

    /**
     * The outline provider gets the medium corner radius and clipping is switched on, so the
     * overlay body is clipped to that outline.
     */
    private void initFamilyContainerStyle() {
        FrameLayout overlay = familyRecyclerContainer.findViewById(R.id.familyname_overlay_true);
        int cornerRadius = context.getResources().getDimensionPixelOffset(R.dimen.magic_corner_radius_mediums);
        ViewOutlineProvider viewOutlineProvider =
                new HwAlphaIndexerRecyclerMainAdapter$CornerOutlineProvider(this, cornerRadius);
        overlay.setOutlineProvider(viewOutlineProvider);
        overlay.setClipToOutline(true);
        HnCurvatureRoundUtils.setG2Enable(overlay, true);
        // From here familyRecyclerContainer refers to the inner frame instead of the inflated
        // root.
        setFamilyRecyclerContainer(overlay);
    }

    /**
     * notifyDataSetChanged runs here and again inside rebuildIndex through sort; recyclerView2 is
     * null when setRecyclerView was given null.
     */
    private void refreshAfterChange() {
        notifyDataSetChanged();
        rebuildIndex();
        if (recyclerView2 != null) {
            recyclerView2.updateAlphaScroller();
        }
    }

    /**
     * 添加SortItem 数据
     *
     * @param item 需添加的Item
     */
    public void addItem(HwAlphaIndexerRecyclerMainAdapter$SortItem item) {
        // No duplicate check; after the rebuild the item sits at its sorted position, not at the
        // end.
        sortItems.add(item);
        refreshAfterChange();
    }

    @Override
    protected int getGroupId(int position) {
        // Every position reports group 0, so the card adapter treats the whole list as one group.
        return 0;
    }

    @Override
    public HwRecyclerSectionIndexer getIndexer() {
        return sectionIndexer;
    }

    @Override
    public int getItemCount() {
        return sortItems.size();
    }

    /**
     * 获取Item布局id
     *
     * @return item布局id
     */
    public int getItemLayoutId() {
        return itemLayoutId;
    }

    /**
     * 获取 AlphaIndexer 距离底部 安全距离
     *
     * @return 安全距离
     */
    public int getOverlaySafeDistance() {
        return overlaySafeDistance;
    }

    @Override
    public int getPositionForSection(int section) {
        // Delegates to the indexer built by rebuildIndex; -1 means no index exists yet.
        return sectionIndexer != null ? sectionIndexer.getPositionForSection(section) : NO_POSITION;
    }

    @Override
    public int getSectionForPosition(int position) {
        return sectionIndexer != null ? sectionIndexer.getSectionForPosition(position) : NO_POSITION;
    }

    @Override
    public Object[] getSections() {
        // Gives null, not an empty array, when no indexer exists.
        return sectionIndexer != null ? sectionIndexer.getSections() : null;
    }

    /**
     * 获取排序好的List 数据List
     *
     * @return 排序好的List
     */
    public List<HwAlphaIndexerRecyclerMainAdapter$SortItem> getSortedDataList() {
        // Returns the live internal list; changing it directly skips rebuildIndex, so sections and
        // overlay data would not follow.
        return sortItems;
    }

    /**
     * Item布局中的TextView的资源id （布局文件id）
     *
     * @return textView资源id
     */
    public int getTextViewResId() {
        return textViewResId;
    }

    /**
     * 获取widget冲突区域的高度，此冲突区域是指AlphaIndexer滚动区域的height不能到达的范围，或者不应该进入的范围，
     * 比如miniplay、actionbar等
     *
     * @return 冲突区域高度，单位：px
     */
    public int getWidgetConflictHeight() {
        return widgetConflictHeight;
    }

    @Override
    public boolean isCardEffectEnable() {
        // Card styling is off for this adapter.
        return false;
    }

    @Override
    public boolean isOverlayViewShow() {
        // True from updateOverlayLayout or onCancelFadeOverlayView until onFadeOverlayView.
        return overlayViewShown;
    }

    /**
     * onBindViewHolder used to bind data to customized views.
     *
     * @param holder VH extend {@link RecyclerView$ViewHolder}
     * @param position child index
     */
    protected void onBindHnViewHolder(@NonNull VH holder, int position) {
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView$ViewHolder holder, int position) {
        // Only holders made by onCreateViewHolder get the title and header binding; every holder
        // still reaches super below.
        if (holder instanceof HwAlphaIndexerRecyclerMainAdapter$AlphaIndexerHolder && sectionIndexer != null) {
            if (sortItems != null) {
                HwAlphaIndexerRecyclerMainAdapter$AlphaIndexerHolder<VH> mainAlphaIndexerHolder =
                        (HwAlphaIndexerRecyclerMainAdapter$AlphaIndexerHolder<VH>) holder;
                String name = sortItems.get(position).getSortText();
                mainAlphaIndexerHolder.titleView.setText(name);
                // The header shows on the first item of each section only, and only when neither
                // the section text nor the pinned header is hidden.
                if (!recyclerView2.isSectionTextHidden() && sectionIndexer.isFirstItemInSection(position)
                        && !recyclerView2.isPinnedHeaderHide()) {
                    mainAlphaIndexerHolder.sectionView.setText(sectionIndexer.getSectionTitle(position));
                    mainAlphaIndexerHolder.sectionView.setVisibility(View.VISIBLE);
                } else {
                    mainAlphaIndexerHolder.sectionView.setVisibility(View.GONE);
                }
                // Passes the subclass's own holder, which is null unless onCreateHnViewHolder is
                // overridden.
                onBindHnViewHolder((VH) mainAlphaIndexerHolder.getVh(), position);
            }
        }
        // The cast to VH is unchecked under erasure, so it does not test the holder's type.
        super.onBindViewHolder((VH) holder, position);
    }

    @Override
    public void onCancelFadeOverlayView() {
        // Keeps both overlay parts visible and marks the overlay shown again.
        HwAlphaIndexerRecyclerMainAdapter$OverlayVisibilityHelper.cancelFade(overlaySectionContainer);
        HwAlphaIndexerRecyclerMainAdapter$OverlayVisibilityHelper.cancelFade(familyRecyclerContainer);
        overlayViewShown = true;
    }

    protected VH onCreateHnViewHolder(@NonNull ViewGroup parent, int viewType, View itemView) {
        // Default hook creates no inner holder; a subclass returns one built from itemView, which
        // getVh later hands to onBindHnViewHolder.
        return null;
    }

    @NonNull
    @Override
    public RecyclerView$ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The outer layout is inflated without attaching so RecyclerView can add it; the item
        // layout from setItemLayoutId goes inside it when it is an AlphaIndexerRecyclerItemView.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.hwrecyclerview_alpha_list_item_container_and_header, parent, false);
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(), parent, false);
        // The title TextView is looked up in the item layout by the id from setTextViewResId,
        // while the holder finds the section header in the outer view.
        TextView textView = itemView.findViewById(getTextViewResId());
        HwAlphaIndexerRecyclerMainAdapter$AlphaIndexerHolder<VH> mainAlphaIndexerHolder;
        if (view instanceof AlphaIndexerRecyclerItemView) {
            AlphaIndexerRecyclerItemView indexerItemView = (AlphaIndexerRecyclerItemView) view;
            indexerItemView.getInnerViewContainer().addView(itemView);
            mainAlphaIndexerHolder = new HwAlphaIndexerRecyclerMainAdapter$AlphaIndexerHolder<>(indexerItemView,
                    textView);
        } else {
            mainAlphaIndexerHolder = new HwAlphaIndexerRecyclerMainAdapter$AlphaIndexerHolder<>(view, textView);
        }
        VH hnHolder = onCreateHnViewHolder(parent, viewType, itemView);
        mainAlphaIndexerHolder.setVh(hnHolder);
        return mainAlphaIndexerHolder;
    }

    @Override
    public void onFadeOverlayView() {
        // Both parts fade to GONE and the flag clears at once, before any fade finishes.
        HwAlphaIndexerRecyclerMainAdapter$OverlayVisibilityHelper.fadeOut(overlaySectionContainer, View.GONE);
        HwAlphaIndexerRecyclerMainAdapter$OverlayVisibilityHelper.fadeOut(familyRecyclerContainer, View.GONE);
        overlayViewShown = false;
    }

    @Override
    public void onIndexScrolled(int section, int position) {
        // The overlay list is looked up by section title; a section with no recorded entries
        // yields null.
        String sectionTitle = getIndexer().getSectionTitle(section);
        ArrayList<AlphaIndexerOverlayAdapter$FamilyNameInfo> familyNameInfoList = sectionFamilyNames.get(sectionTitle);
        if (overlayAdapter != null) {
            // The overlay adapter receives this section's list, possibly null.
            overlayAdapter.setArrayList(familyNameInfoList);
            overlayAdapter.notifyDataSetChanged();
        }

        if (familyRecyclerView != null) {
            // The list is hidden for empty sections and the "#" section, matching the bubble-only
            // layout in updateOverlayLayout.
            if (familyNameInfoList == null || familyNameInfoList.size() == 0 || DIGIT_LABEL.equals(sectionTitle)) {
                familyRecyclerView.setVisibility(View.GONE);
            } else {
                familyRecyclerView.setVisibility(View.VISIBLE);
            }
        }
        FrameLayout.LayoutParams sectionParams = null;
        FrameLayout.LayoutParams recyclerParams = null;
        if (overlaySectionContainer != null
                && overlaySectionContainer.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            sectionParams = (FrameLayout.LayoutParams) overlaySectionContainer.getLayoutParams();
        }
        if (familyRecyclerContainer != null
                && familyRecyclerContainer.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            recyclerParams = (FrameLayout.LayoutParams) familyRecyclerContainer.getLayoutParams();
        }
        // Without FrameLayout params on both containers nothing is resized or shown.
        if (sectionParams == null || recyclerParams == null) {
            return;
        }
        // A missing list counts as size 0.
        updateOverlayLayout(familyNameInfoList != null ? familyNameInfoList.size() : 0,
                sectionTitle, sectionParams, recyclerParams, section);
    }

    @Override
    public void onIndexed(String text, boolean isEnter, boolean shouldHaptic) {
    }

    /**
     * 移除SortItem 数据
     *
     * @param item 需移除的Item
     */
    public void removeItem(HwAlphaIndexerRecyclerMainAdapter$SortItem item) {
        // List.remove uses equals and returns false when nothing matched, and then no rebuild
        // runs.
        if (sortItems.remove(item)) {
            refreshAfterChange();
        }
    }

    /**
     * 移除SortItem 数据
     *
     * @param position 需移除的Item 位置
     */
    public void removeItemByPosition(int position) {
        // An out-of-range position throws IndexOutOfBoundsException from the list.
        HwAlphaIndexerRecyclerMainAdapter$SortItem item = sortItems.remove(position);
        if (item != null) {
            refreshAfterChange();
        }
    }

    /**
     * 设置list快速跳转的Adapter
     *
     * @param alphaIndexerOverlayAdapter 为list设置Adapter
     */
    public void setAlphaIndexerOverlayAdapter(AlphaIndexerOverlayAdapter alphaIndexerOverlayAdapter) {
        this.overlayAdapter = alphaIndexerOverlayAdapter;
        // Resets the safe distance to margin_l every time an overlay adapter is set.
        overlaySafeDistance = context.getResources().getDimensionPixelOffset(R.dimen.margin_l);
    }

    /**
     * 设置快速跳转选中背景容器({@link FrameLayout})
     *
     * @param array 容器
     */
    public void setFamilyRecyclerContainer(FrameLayout array) {
        this.familyRecyclerContainer = array;
    }

    /**
     * 设置快速跳转列表
     *
     * @param list 设置familyName list({@link FamilyBodyRecyclerView})
     */
    public void setFamilyRecyclerView(FamilyBodyRecyclerView list) {
        this.familyRecyclerView = list;
    }

    /**
     * 设置Item布局id
     *
     * @param itemLayoutId 索引排序列表ItemView布局id
     */
    public void setItemLayoutId(int itemLayoutId) {
        this.itemLayoutId = itemLayoutId;
    }

    /**
     * 设置快速跳转中的 OverLaySectionTextView
     *
     * @param textView {@link TextView}
     */
    public void setOverLaySectionTextView(TextView textView) {
        overLaySectionTextView = textView;
    }

    /**
     * 设置弹出岛背景色
     *
     * @param bodyBgColor 弹出岛背景色
     */
    public void setOverlayBodyBgColor(@ColorInt int bodyBgColor) {
        overlayBodyBgColor = bodyBgColor;
        if (familyRecyclerContainer != null) {
            Drawable arrayOverlay = familyRecyclerContainer.getBackground();
            // Only the inner body frame's background is changed; a missing background stays null.
            if (arrayOverlay != null) {
                Drawable overlay = DrawableCompat.r(arrayOverlay);
                DrawableCompat.n(overlay, overlayBodyBgColor);
            }
            familyRecyclerContainer.setBackground(arrayOverlay);
        }
    }

    /**
     * 设置弹出岛底部背景渐变方式
     *
     * @param resID 弹出岛底部背景渐变色资源
     */
    public void setOverlayBodyBottomGradientRes(int resID) {
        overlayBottomGradientRes = resID;
        if (familyRecyclerContainer != null) {
            // The gradient view is searched inside the inner body frame; if it or context is
            // missing, only the resource id is kept.
            View overlayBottomGradient = familyRecyclerContainer.findViewById(
                    R.id.familyname_overlay_bottom_gradient);
            if (overlayBottomGradient != null && context != null) {
                overlayBottomGradient.setBackground(context.getDrawable(overlayBottomGradientRes));
            }
        }
    }

    /**
     * 设置弹出岛上顶背景渐变方式
     *
     * @param resID 弹出岛上顶背景渐变色资源
     */
    public void setOverlayBodyTopGradientRes(int resID) {
        overlayTopGradientRes = resID;
        if (familyRecyclerContainer != null) {
            // Same as the bottom gradient: applied now if the view exists, otherwise only stored.
            View overlayTopGradient = familyRecyclerContainer.findViewById(R.id.familyname_overlay_top_gradient);
            if (overlayTopGradient != null && context != null) {
                overlayTopGradient.setBackground(context.getDrawable(overlayTopGradientRes));
            }
        }
    }

    /**
     * 设置AlphaIndexer坐标点 到 Indexer 安全距离
     *
     * @param overlaySafeDistance dp
     */
    public void setOverlaySafeDistance(int overlaySafeDistance) {
        // Overrides the margin_l default from setAlphaIndexerOverlayAdapter; computeOverlayScale
        // subtracts it directly from pixel heights.
        this.overlaySafeDistance = overlaySafeDistance;
    }

    /**
     * 设置快速跳转选中背景容器({@link FrameLayout})
     *
     * @param array 容器
     */
    public void setOverlaySectionContainer(FrameLayout array) {
        this.overlaySectionContainer = array;
    }

    /**
     * RecyclerView
     *
     * @param recyclerView {@link HwAlphaIndexerRecyclerView}
     */
    public void setRecyclerView(HwAlphaIndexerRecyclerView recyclerView) {
        this.recyclerView2 = recyclerView;
        // A null view clears the reference but keeps the previous colors and gradients.
        if (recyclerView2 == null) {
            return;
        }
        // The array needs at least three entries: text color, section tint and body background, in
        // that order.
        int[] overlayColor = recyclerView2.getOverlayColor();
        overlayColorFirst = overlayColor[0];
        overlayColorSecond = overlayColor[1];
        overlayBodyBgColor = overlayColor[2];
        overlayTopGradientRes = recyclerView2.getOverlayTopGradientRes();
        overlayBottomGradientRes = recyclerView2.getOverlayBottomGradientRes();
        // familyRecyclerView is null if this runs before initOverlayViews has found it.
        if (familyRecyclerView != null) {
            familyRecyclerView.setRecyclerView(recyclerView2);
        }
    }

    /**
     * setStringComparator
     *
     * @param sStringComparator sStringComparator
     */
    public void setStringComparator(Comparator<String> sStringComparator) {
        this.stringComparator = sStringComparator;
        // Forces a full rebuild so both labels and items follow the new order; null goes back to
        // the collator.
        refreshAfterChange();
    }

    /**
     * 设置Item布局中的TextView的资源id （布局文件id）
     *
     * @param textViewResId 设置的textViewResId
     */
    public void setTextViewResId(int textViewResId) {
        this.textViewResId = textViewResId;
    }

    /**
     * 设置widget冲突区域的高度，此冲突区域是指AlphaIndexer滚动区域的height不能到达的范围，或者不应该进入的范围，
     * 比如miniplay、actionbar等
     *
     * @param widgetConflictHeight 冲突区域高度，单位：px
     */
    public void setWidgetConflictHeight(int widgetConflictHeight) {
        // Only stored; it takes effect the next time computeOverlayScale runs during an index
        // scroll.
        this.widgetConflictHeight = widgetConflictHeight;
    }

    /**
     * 依据指定的排序规则排序数据列表
     *
     * @param comparator 指定的排序规则
     */
    public void sort(Comparator<? super String> comparator) {
        // labelMap未初始化时直接返回
        if (labelMap == null) {
            return;
        }
        // The lock covers only the sort, and notifyDataSetChanged runs outside it; sorting alone
        // does not rebuild the section indexer or the family-name index.
        synchronized (sortLock) {
            Collections.sort(sortItems, new HwAlphaIndexerRecyclerMainAdapter$SortItemComparator(this, comparator));
        }
        notifyDataSetChanged();
    }

    /**
     * 更新Adapter数据
     *
     * @param list 需要更新的数据List
     */
    public void updateData(List<HwAlphaIndexerRecyclerMainAdapter$SortItem> list) {
        // Clears before copying, so list must not be the list returned by getSortedDataList, or
        // nothing would be left to copy.
        sortItems.clear();
        sortItems.addAll(list);
        refreshAfterChange();
    }
}
