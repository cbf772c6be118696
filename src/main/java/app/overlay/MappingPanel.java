package app.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import app.action.ActionBinder;
import app.action.ActionType;
import app.action.BaseAction;
import app.action.ConfigRegistry;
import app.action.MenuEntry;
import app.recoil2.PubgMenuItemFactory;
import app.settings2.ViewClickListener;
import app.ui2.ClickActionHandler;
import app.ui2.ConsumeTouchListener;
import app.ui2.DispatchHolder;
import moe.heroman.eventtest.R;

/**
 * Full-screen overlay with a title bar and back button above a row split 25/75 between the
 * node-type list and the editor for the selected node. setMappingNode fills both sides; until then
 * the editor stays empty.
 */
public final class MappingPanel extends FrameLayout {
    public static final int DEFAULT_VALUE;

    /**
     * Not focusable, so key input keeps going to the window underneath. It is laid out in screen
     * coordinates and may extend past the screen bounds, so the backdrop can reach the system-bar
     * areas.
     */
    private static final int DEFAULT_FLAG = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

    static {
        DEFAULT_VALUE = 0;
    }

    public final WindowManager windowManager;
    public final WindowManager.LayoutParams layoutParams;

    public LinearLayout nodeList;
    public LinearLayout detailContainer;

    public TextView selectedItemView;
    public TextView title;
    public OnCloseListener closeListener;
    public BaseAction mappingNode;
    public BaseAction currentNode;
    public ActionBinder nodeChangedListener;
    public NodeTypeChangedListener nodeTypeChangedListener;
    public NodeTypeExistsChecker nodeTypeExistsChecker;
    public BundleHolder toastCallback;
    public View detailView;
    public String selectedName;

    public MappingPanel(Context context, String titleText) {
        super(context);

        // Kept because updateLayoutForRotation reads the default display's rotation through it.
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // 使用 TYPE_APPLICATION_OVERLAY 类型
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                DEFAULT_FLAG,
                PixelFormat.TRANSLUCENT
        );

        // 处理显示切口
        layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

        // Android 11+ 额外的窗口设置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            layoutParams.setFitInsetsTypes(0);
        }

        // 设置窗口位置到左上角
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        layoutParams.x = 0;
        layoutParams.y = 0;

        // nodeList and detailContainer exist only after setupUI, and updateLayoutForRotation
        // inside it already relies on them.
        setupUI(titleText);
    }

    /**
     * 获取 DisplayCutout 安全区域
     */
    private int[] getDisplayCutoutSafeInsets() {
        // Returns all zeros when the view is not attached, because getRootWindowInsets is then
        // null. It also returns zeros when there is no cutout, so callers can always add these
        // values.
        int[] insets = new int[]{0, 0, 0, 0}; // left, top, right, bottom

        WindowInsets windowInsets = getRootWindowInsets();
        if (windowInsets != null) {
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();

            if (displayCutout != null) {
                insets[0] = displayCutout.getSafeInsetLeft();      // 左侧
                insets[1] = displayCutout.getSafeInsetTop();       // 顶部
                insets[2] = displayCutout.getSafeInsetRight();     // 右侧
                insets[3] = displayCutout.getSafeInsetBottom();    // 底部
            }
        }

        return insets;
    }

    /**
     * 获取状态栏高度
     */
    @SuppressLint({"DiscouragedApi", "InternalInsetResource"})
    private int getStatusBarHeight() {
        // Stays 0 when the platform dimen cannot be found (identifier 0).
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupUI(String titleText) {
        // 半透明黑色背景
        setBackgroundColor(0xF0000000);

        // 主容器
        LinearLayout mainContainer = new LinearLayout(getContext());
        mainContainer.setOrientation(LinearLayout.VERTICAL);
        mainContainer.setBackgroundColor(0xFF1A1A1A); // 面板背景色

        // 标题区
        FrameLayout titleContainer = new FrameLayout(getContext());
        titleContainer.setBackgroundColor(0xFF2A2A2A);
        titleContainer.setPadding(dpToPx(20), dpToPx(8), dpToPx(20), dpToPx(4)); // 调小内边距

        title = new TextView(getContext());
        title.setText(titleText);
        title.setTextColor(Color.WHITE);
        title.setTextSize(16); // 调小字体
        title.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        titleParams.gravity = Gravity.CENTER;
        titleContainer.addView(title, titleParams);

        // 关闭按钮容器 - 使用 FrameLayout 来包装返回图标
        FrameLayout closeButtonContainer = new FrameLayout(getContext());
        // The 48dp container, not the 30dp icon, takes the click, which gives a larger touch
        // target.
        closeButtonContainer.setClickable(true);
        closeButtonContainer.setFocusable(true);

        // 设置按钮背景
        int[] attrs = new int[]{android.R.attr.selectableItemBackgroundBorderless};
        // The theme's borderless ripple is used. A resource id of 0 means the theme has none, and
        // the button is then left without a background.
        TypedArray ta = getContext().obtainStyledAttributes(attrs);
        int resId = ta.getResourceId(0, 0);
        ta.recycle();
        if (resId != 0) {
            closeButtonContainer.setBackgroundResource(resId);
        }

        // 关闭图标 - 使用返回图标 ic_back
        ImageView closeIcon = new ImageView(getContext());
        closeIcon.setImageResource(R.drawable.ic_back);
        closeIcon.setColorFilter(0xFFFFFFFF);
        closeIcon.setScaleType(ImageView.ScaleType.CENTER);
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(
                dpToPx(30),
                dpToPx(30)
        );
        iconParams.gravity = Gravity.CENTER;
        closeButtonContainer.addView(closeIcon, iconParams);

        // 添加点击监听器到容器
        closeButtonContainer.setOnClickListener(new ViewClickListener(5, this));

        // 将关闭按钮容器添加到标题容器
        FrameLayout.LayoutParams closeBtnParams = new FrameLayout.LayoutParams(
                dpToPx(48), // 48dp - 标准 IconButton 大小
                dpToPx(48)
        );
        // The title is centred across the full bar width. The button is placed over it at the
        // right end, vertically centred.
        closeBtnParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        closeBtnParams.rightMargin = dpToPx(5); // 右边距对齐到 5dp
        titleContainer.addView(closeButtonContainer, closeBtnParams);

        mainContainer.addView(titleContainer, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        // 主要 content 区
        LinearLayout contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);

        // 左侧：节点列表
        ScrollView leftPanel = new ScrollView(getContext());
        leftPanel.setBackgroundColor(0xFF252525); // 深灰色背景
        nodeList = new LinearLayout(getContext());
        nodeList.setOrientation(LinearLayout.VERTICAL);
        // nodeList.setPadding 会在 updateLayoutForRotation() 中动态设置
        leftPanel.addView(nodeList);
        // Width 0 with weight 0.25 gives the list a quarter of the space left after the 2dp
        // divider, and the editor gets the 0.75 share. Example: a 1000px row at density 2 loses
        // 4px to the divider, leaving 249px and 747px.
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                0.25f
        );
        contentLayout.addView(leftPanel, leftParams);

        // 分隔线
        View divider = new View(getContext());
        divider.setBackgroundColor(0xFF3A3A3A); // 深灰色分隔线
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                dpToPx(2),
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        contentLayout.addView(divider, dividerParams);

        // 右侧：详细配置编辑
        ScrollView rightPanel = new ScrollView(getContext());
        rightPanel.setBackgroundColor(0xFF1A1A1A); // 深灰色背景
        detailContainer = new LinearLayout(getContext());
        detailContainer.setOrientation(LinearLayout.VERTICAL);
        // Matches the 15dp that updateLayoutForRotation reapplies, except for the right side at
        // ROTATION_270.
        detailContainer.setPadding(dpToPx(15), dpToPx(15), dpToPx(15), dpToPx(15));
        rightPanel.addView(detailContainer);
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                0.75f
        );
        contentLayout.addView(rightPanel, rightParams);

        // 更新布局以适配当前旋转
        updateLayoutForRotation();

        // 宽度 MATCH_PARENT，高度按权重填满剩余空间
        mainContainer.addView(contentLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1.0f
        ));

        // 将主容器添加到根布局
        addView(mainContainer, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));

        setOnTouchListener(new ConsumeTouchListener(0x3));
    }

    /**
     * Rebuilds the editor for currentNode and replaces the title with the registered label of the
     * node's type. This does nothing while currentNode is null.
     */
    public final void refreshDetail() {
        if (currentNode == null) return;

        // The whole container is cleared, so only one editor view is ever present.
        detailContainer.removeAllViews();
        if (detailView != null) {
            detailContainer.removeView(detailView);
            detailView = null;
        }

        // 更新标题为动作类型名称
        String actionTypeLabel = ConfigRegistry.getInstance().getLabel(getContext(), currentNode.getTypeName());
        title.setText(actionTypeLabel);

        // 获取对应的配置 UI
        detailView = currentNode.createView(getContext(), new DispatchHolder(21, this));
        detailContainer.addView(detailView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
    }

    /**
     * dp 转 px
     */
    public final int dpToPx(int dp) {
        // Rounds to the nearest pixel. For example, 15dp at density 2.75 is 41.25, which becomes
        // 41; 10dp at density 2.75 is 27.5, which becomes 28.
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getResources().getDisplayMetrics()
        ));
    }

    /**
     * 根据设备方向和 DisplayCutout 更新布局
     */
    public final void updateLayoutForRotation() {
        // Insets are zero before the view is attached. The call from setupUI therefore gives plain
        // padding, and only a later run after attaching adds cutout space.
        int[] insets = getDisplayCutoutSafeInsets();
        int standardPadding = dpToPx(10);

        Display display = windowManager.getDefaultDisplay();
        int rotation = display.getRotation();
        android.content.res.Configuration config = getResources().getConfiguration();
        // Cutout padding needs both a landscape configuration and a 90 or 270 display rotation;
        // every other case gets the plain padding.
        boolean isLandscape = config.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;

        if (isLandscape) {
            // At ROTATION_90 the left safe inset goes on the list's left side, e.g. an 80px inset
            // plus 10dp at density 3 gives 110px. At ROTATION_270 the right inset goes on the
            // editor's right side instead.
            if (rotation == Surface.ROTATION_90) {
                // Landscape 90度：预留左侧 DisplayCutout 空间
                nodeList.setPadding(
                        insets[0] + standardPadding, // 左边：DisplayCutout + padding
                        standardPadding,              // 顶部：padding
                        standardPadding,              // 右边：padding
                        standardPadding               // 底部：padding
                );
                // 右侧内容不需要额外处理
                detailContainer.setPadding(
                        dpToPx(15), dpToPx(15), dpToPx(15), dpToPx(15)
                );
            } else if (rotation == Surface.ROTATION_270) {
                // Landscape 270度：预留右侧 DisplayCutout 空间
                nodeList.setPadding(
                        standardPadding,              // 左边：padding
                        standardPadding,              // 顶部：padding
                        standardPadding,              // 右边：padding
                        standardPadding               // 底部：padding
                );
                // 右侧内容预留 DisplayCutout 空间
                detailContainer.setPadding(
                        dpToPx(15),
                        dpToPx(15),
                        dpToPx(15) + insets[2],     // 右边：padding + DisplayCutout
                        dpToPx(15)
                );
            } else {
                // 其他横屏方向：标准布局
                nodeList.setPadding(
                        standardPadding,
                        standardPadding,
                        standardPadding,
                        standardPadding
                );
                detailContainer.setPadding(
                        dpToPx(15), dpToPx(15), dpToPx(15), dpToPx(15)
                );
            }
        } else {
            // 竖屏：标准布局
            nodeList.setPadding(
                    standardPadding,
                    standardPadding,
                    standardPadding,
                    standardPadding
            );
            detailContainer.setPadding(
                    dpToPx(15), dpToPx(15), dpToPx(15), dpToPx(15)
            );
        }
    }

    @Override
    public final void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Posted instead of run inline, so the task runs on a later pass of the UI thread's queue
        // after this dispatch returns.
        post(new LayoutRefreshTask(this, 0));
    }

    /**
     * node must be non-null, because its type name is read at once. The method rebuilds the list
     * of all registered types, marks the entry whose key equals that name, and then refreshes the
     * editor.
     */
    public void setMappingNode(BaseAction node) {
        this.mappingNode = node;
        this.currentNode = node;
        this.selectedName = node.getTypeName();

        // Clearing first keeps repeated calls from duplicating entries. selectedItemView is
        // reassigned only when a key matches; otherwise it keeps its previous value.
        nodeList.removeAllViews();

        // 通过 ConfigRegistry 获取所有主要配置和次要配置
        List<MenuEntry> allEntries = new java.util.ArrayList<>();
        ConfigRegistry registry = ConfigRegistry.getInstance();
        Context ctx = getContext();

        // 添加所有主要配置
        String[] primaryKeys = {"normal_press", "continuous_tap", "mouse_scroll", "normal_swipe",
                "joystick", "link_move", "fps_view", "smart_long_press_group", "macro", "toggle_ball_visibility"};
        // Primary entries appear in this fixed order. A key missing from primaryTypes is skipped
        // rather than shown.
        for (String key : primaryKeys) {
            ActionType cfg = registry.primaryTypes.get(key);
            if (cfg != null) {
                allEntries.add(new MenuEntry(key, cfg.getLabel(ctx)));
            }
        }

        // 添加所有次要配置
        for (java.util.Map.Entry<String, PubgMenuItemFactory> entry : registry.secondaryFactories.entrySet()) {
            // Secondary entries follow the primaries, in the map's own iteration order.
            PubgMenuItemFactory factory = entry.getValue();
            allEntries.add(new MenuEntry(entry.getKey(), factory.getLabel()));
        }

        // 创建配置操作项
        for (MenuEntry entry : allEntries) {
            TextView actionItem = new TextView(getContext());
            actionItem.setText(entry.label);
            actionItem.setTextColor(Color.WHITE);
            actionItem.setTextSize(14);
            actionItem.setPadding(dpToPx(15), dpToPx(12), dpToPx(15), dpToPx(12));
            actionItem.setClickable(true);
            actionItem.setFocusable(true);

            // 普通背景色
            int[] attrs = new int[]{android.R.attr.selectableItemBackground};
            // Each row gets the theme's ripple when the theme defines one; an id of 0 means none
            // is set.
            TypedArray ta = getContext().obtainStyledAttributes(attrs);
            int resId = ta.getResourceId(0, 0);
            ta.recycle();
            if (resId != 0) {
                actionItem.setBackgroundResource(resId);
            }

            // 检查是否为当前选中项
            if (entry.key.equals(selectedName)) {
                // A plain colour replaces the ripple, so the selected row stays flat grey. If
                // several keys match, the last one is kept as selectedItemView.
                actionItem.setBackgroundColor(0xFF3A3A3A); // 深灰色背景
                selectedItemView = actionItem;
            }

            // 点击监听
            actionItem.setOnClickListener(new ClickActionHandler(this, entry, actionItem, 6));

            LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            nodeList.addView(actionItem, actionParams);
        }

        // 初始化右侧编辑器
        refreshDetail();
    }

    public void setNodeChangedListener(ActionBinder listener) {
        this.nodeChangedListener = listener;
    }

    public void setNodeTypeChangedListener(NodeTypeChangedListener listener) {
        this.nodeTypeChangedListener = listener;
    }

    public void setNodeTypeExistsChecker(NodeTypeExistsChecker checker) {
        this.nodeTypeExistsChecker = checker;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        this.closeListener = listener;
    }

    /**
     * refreshDetail overwrites this text with the current node's type label.
     */
    public void setTitle(String titleText) {
        this.title.setText(titleText);
    }

    public void setToastCallback(BundleHolder callback) {
        this.toastCallback = callback;
    }
}
