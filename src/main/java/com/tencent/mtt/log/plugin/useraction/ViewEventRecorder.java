/*
 * Base for the recorders that turn one view event into one action log line. recordEvent first
 * checks that the plugin is running and works out coordinates from the event args. It then fills
 * an ActionRecord with the event type, the joined args, a text label, the view's class, resource
 * name, screen bounds and parent-index path, and passes the line to UserActionPlugin.recordAction.
 * The text label is looked up under the touch point first, then from content descriptions. A
 * per-recorder count of consecutive misses stops the lookup after more than ten. hookAccessibility
 * shares one static delegate across all instances.
 */
package com.tencent.mtt.log.plugin.useraction;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.TextView;

import sdk.log.feature.core.util.NeighborScanner;
import sdk.log.feature.core.util.StringUtils;

abstract class ViewEventRecorder {

    /**
     * Shared by all recorders; AccessibilityEventDelegate does not record events from this view.
     */
    protected static View lastView;
    /**
     * Quote, backslash and control characters that are stripped from the text after it is
     * normalized.
     */
    private static final String[] ESCAPE_CHARS = new String[]{"\"", "\\", "\b", "\f", "\n", "\r", "\t"};
    private static View.AccessibilityDelegate accessibilityDelegate;
    /**
     * Class of the first view whose simple name ends in X5WebViewAdapter. Once it is cached, only
     * that exact class matches.
     */
    private static Class x5AdapterClass;

    /**
     * Number of consecutive empty text lookups for this recorder; any non-blank find resets it to
     * 0.
     */
    private int emptyCount;
    /**
     * Reused by collectHippyText, which clears both buffers at the start of every call.
     */
    private StringBuffer titleBuffer;
    private StringBuffer descriptionBuffer;

    protected View targetView;

    public ViewEventRecorder(View view) {
        emptyCount = 0;
        titleBuffer = new StringBuffer();
        descriptionBuffer = new StringBuffer();
        targetView = view;
    }

    /**
     * The parent must be a ViewGroup; findTextInRect checks this before calling. The view's index,
     * the child count and 4 go to NeighborScanner.scanAround, which drives TextChildCollector by
     * index. The result may be empty.
     */
    private static String collectSiblingText(View view) {
        final ViewGroup parent = (ViewGroup) view.getParent();
        final int count = parent.getChildCount();
        final StringBuilder stringBuilder = new StringBuilder();

        if (count > 0) {
            final int index = parent.indexOfChild(view);
            final TextChildCollector factory = new TextChildCollector(parent, stringBuilder);

            NeighborScanner.scanAround(index, count, 4, factory);
        }

        String result = stringBuilder.toString();

        return result;
    }

    /**
     * Depth-first search for the first non-empty content description, checking the view itself
     * before its children, in order. resolveText passes maxDepth 2, which covers the view, its
     * children and its grandchildren.
     */
    private static String findContentDescription(View view, int depth, int maxDepth) {

        if (view == null) {
            return null;
        }

        if (depth > maxDepth) {
            return null;
        }

        CharSequence csViewDesc = view.getContentDescription();
        if ((csViewDesc != null) && (csViewDesc.length() > 0)) {
            return csViewDesc.toString();
        }

        int currentDepth = depth + 1;

        if (view instanceof ViewGroup) {

            String childDesc = null;
            ViewGroup pParentView = (ViewGroup) view;
            int iChildCount = pParentView.getChildCount();

            for (int iChildIndex = 0; iChildIndex < iChildCount; iChildIndex++) {
                View pChildView = pParentView.getChildAt(iChildIndex);

                childDesc = findContentDescription(pChildView, currentDepth, maxDepth);
                if (childDesc != null && childDesc.length() > 0) {
                    break;
                }
            }

            // Null when no descendant matched, and also for a group with no children.
            return childDesc;

        } else {
            return null;
        }
    }

    /**
     * Searches for text at screen point (x, y). A ViewGroup that does not contain the point is
     * skipped entirely; other views are not bounds-checked. Example: a group at (0,100) sized
     * 200x50 contains (10,120) but not (10,150), because the bottom edge is exclusive.
     */
    private String findTextInRect(View view, int depth, int x, int y) {

        if (view == null) {
            return null;
        }

        if (view instanceof ViewGroup) {
            int location[] = new int[2];

            view.getLocationOnScreen(location);

            int pos_x = location[0];
            int pos_y = location[1];
            int width = view.getWidth();
            int height = view.getHeight();

            boolean resultInThisView = false;

            if (x >= pos_x && x < pos_x + width && y >= pos_y && y < pos_y + height) {
                resultInThisView = true;
            }

            if (!resultInThisView) {
                return null;
            }
        }

        // A TextView's text is returned even when it is empty. resolveText then counts a miss and
        // does not fall back to content descriptions, since only null triggers that fallback.
        if (view instanceof TextView) {
            return getTextString((TextView) view);
        }

        String res = null;
        int currentDepth = depth + 1;

        // Web views and Hippy containers return their own title or child text and are not searched
        // further. For any other view with a ViewGroup parent, non-empty sibling TextView text
        // wins before children are searched.
        if (view instanceof WebView) {
            return ((WebView) view).getTitle();
        } else if (isX5WebView(view)) {
            return getReflectedTitle(view);
        } else if (view.getClass().getName().contains("HippyQBViewGroup")) {
            return collectHippyText((ViewGroup) view);
        } else if (view.getParent() instanceof ViewGroup) {
            String result = collectSiblingText(view);
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
        }

        // Children are tried in index order and the first non-empty text wins; children that do
        // not contain the point drop out at the top of the recursive call.
        if (view instanceof ViewGroup) {
            String childDesc;
            String resultEx = null;

            ViewGroup pParentView = (ViewGroup) view;
            int iChildCount = pParentView.getChildCount();
            for (int iChildIndex = 0; iChildIndex < iChildCount; iChildIndex++) {
                View pChildView = pParentView.getChildAt(iChildIndex);

                childDesc = findTextInRect(pChildView, currentDepth, x, y);
                if (childDesc != null && childDesc.length() > 0) {
                    resultEx = childDesc;
                    break;
                }
            }

            res = resultEx;
        }

        return res;
    }

    /**
     * A non-null result is used as is, skipping the view search and the miss counter. Otherwise
     * the touch-point search runs, then content descriptions if it returned null. Example: eleven
     * blank lookups in a row bring emptyCount to 11, and from then on every null-text call returns
     * "" at once. No further search runs to reset the count.
     */
    private String resolveText(View view, String result, int x, int y) {
        String finalResult = "";
        String text = "";

        if (view == null) {
            return finalResult;
        }

        if (result == null) {
            // stop searching once too many consecutive lookups came back empty
            if (emptyCount > 10) {
                return finalResult;
            }

            text = findTextInRect(view, 0, x, y);

            if (text == null) {
                text = findContentDescription(view, 0, 2);
            }

            if (StringUtils.isBlank(text)) {
                emptyCount++;
            } else {
                emptyCount = 0;
            }
        } else {
            text = result;
        }

        // Cleaning also applies to supplied text; anything blank after cleaning becomes "".
        text = StringUtils.normalize(text);
        text = StringUtils.replaceAll(text, ESCAPE_CHARS, "");

        if (!StringUtils.isBlank(text)) {
            finalResult = text;
        }

        return finalResult;
    }

    /**
     * Joins with "_" the content descriptions of HippyQBTextView children; only when none of them
     * has one are the HippyQBImageView descriptions used instead. Example: text children described
     * "Play" and "Now" give "Play_Now".
     */
    private String collectHippyText(ViewGroup viewGroup) {
        int childCount = viewGroup.getChildCount();
        boolean katainHippyTextView = false;
        titleBuffer.setLength(0);
        descriptionBuffer.setLength(0);

        if (childCount > 0) {
            int len = viewGroup.getChildCount();
            for (int symbol = 0; symbol < len; symbol++) {

                View childView = viewGroup.getChildAt(symbol);
                if (childView == null || childView.getClass().getName() == null) {
                    continue;
                }

                CharSequence contentDescription = childView.getContentDescription();

                if (childView.getClass().getName().contains("HippyQBTextView")) {
                    if (!TextUtils.isEmpty(contentDescription)) {

                        if (titleBuffer.length() > 0) {
                            titleBuffer.append("_");
                        }

                        titleBuffer.append(contentDescription);

                        katainHippyTextView = true;
                    }
                } else if (childView.getClass().getName().contains("HippyQBImageView")) {
                    contentDescription = childView.getContentDescription();

                    if (!TextUtils.isEmpty(contentDescription)) {
                        if (descriptionBuffer.length() > 0) {
                            descriptionBuffer.append("_");
                        }

                        descriptionBuffer.append(contentDescription);
                    }
                }
            }
        }

        String strTitle = "";

        if (katainHippyTextView) {
            if (titleBuffer != null) {
                strTitle = titleBuffer.toString();
            }
        } else {
            if (descriptionBuffer != null) {
                strTitle = descriptionBuffer.toString();
            }
        }

        return strTitle;
    }

    private static String nullToEmpty(String result) {
        return (result == null) ? "" : result;
    }

    private static String joinArgs(Object[] args) {

        if (args == null || args.length == 0) {
            return "";
        }

        StringBuilder argsBuilder = new StringBuilder();

        for (int i = 0; i < args.length; i++) {

            argsBuilder.append(args[i]);

            if (i < args.length - 1) {
                argsBuilder.append(",");
            }
        }

        return argsBuilder.toString();
    }

    /**
     * Walks up the parents and appends level.index for each step, joined by "_", with levels
     * counted up from the view. Example: child 2 of a group that is child 0 of a top-level
     * ViewGroup gives "0.2_1.0".
     */
    private static StringBuilder appendPath(View view, int level, StringBuilder paths) {

        ViewParent parent = view.getParent();

        if (parent instanceof ViewGroup) {

            if (paths.length() != 0) {
                paths.append("_");
            }

            ViewGroup viewGroupParent = (ViewGroup) parent;
            int childIndex = viewGroupParent.indexOfChild(view);

            paths.append(level).append(".").append(childIndex);
            paths = appendPath(viewGroupParent, level + 1, paths);
        }

        return paths;
    }

    private static String getTextString(TextView textView) {
        CharSequence result = textView.getText();
        return result != null ? result.toString() : null;
    }

    /**
     * Only the first matching class is cached; after that, a different class with the same suffix
     * no longer matches.
     */
    private static boolean isX5WebView(View view) {

        if (x5AdapterClass != null) {
            if (view.getClass().equals(x5AdapterClass)) {
                return true;
            }
        } else {
            if (view.getClass().getSimpleName().endsWith("X5WebViewAdapter")) {
                x5AdapterClass = view.getClass();
                return true;
            }
        }

        return false;
    }

    /**
     * Calls getTitle through reflection, because the view's type is known here only by name.
     */
    private static String getReflectedTitle(View view) {
        Object title = ReflectionHelper.invoke(view, "getTitle", null, null);
        return (title != null) ? title.toString() : null;
    }

    private static String getClassName(View view) {
        return view == null ? "" : view.getClass().getName();
    }

    /**
     * Formatted as x,y,width,height in screen pixels, for example "0,120,1080,96".
     */
    private static String getBounds(View view) {
        if (view == null) {
            return "";
        } else {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            return location[0] + "," + location[1] + "," + view.getWidth() + "," + view.getHeight();
        }
    }

    /**
     * Falls back to the numeric id as text, such as "-1" for View.NO_ID, when the id is not
     * positive or the name lookup throws.
     */
    private static String getResourceName(View view) {
        if (view == null) {
            return "";
        }

        String resourceId = null;

        try {

            int viewId = view.getId();

            resourceId = String.valueOf(view.getId());

            if (viewId > 0) {
                resourceId = view.getResources().getResourceEntryName(viewId);
            }
        } catch (Exception e) {
        }

        return resourceId;
    }

    private static String getViewPath(View view) {
        if (view == null) {
            return "";
        } else {
            StringBuilder paths = new StringBuilder(80);
            StringBuilder result = appendPath(view, 0, paths);
            return result.toString();
        }
    }

    /**
     * The delegate is created once, around the first recorder that reaches this point, and reused
     * for every later target view. All accessibility clicks therefore record through that first
     * recorder and its emptyCount.
     */
    void hookAccessibility() {
        if (targetView != null) {
            if (accessibilityDelegate == null) {
                accessibilityDelegate = new AccessibilityEventDelegate(this);
            }

            targetView.setAccessibilityDelegate(accessibilityDelegate);
        }
    }

    void recordEvent(String type, String text, View view, Object... args) {

        if (!UserActionPlugin.INSTANCE.isRunning()) {
            return;
        }

        String path = PageTracker.getCurrentPage();

        boolean isClickEvent = "click".equals(type) || "longClick".equals(type);
        boolean isDragEvent = "drag".equals(type);

        // -1 marks unknown coordinates. Clicks read (x, y) only from exactly two args; drags read
        // them from args[2] and args[3] of exactly four. Other types and other arg counts keep -1.
        // The args are also joined into actionParams, for example "540,960".
        int x = -1;
        int y = -1;

        if (isClickEvent) {
            if (args == null || args.length != 2) {
                x = -1;
                y = -1;
            } else {
                x = (Integer) args[0];
                y = (Integer) args[1];
            }
        } else if (isDragEvent) {
            if (args == null || args.length != 4) {
                y = -1;
                x = -1;
            } else {
                x = (Integer) args[2];
                y = (Integer) args[3];
            }
        }

        // With a null view, the class, resource, bounds, path and text fields are all "".
        ActionRecord actionLog = new ActionRecord();
        actionLog.action = nullToEmpty(type);
        actionLog.actionParams = joinArgs(args);
        actionLog.viewText = resolveText(view, text, x, y);
        actionLog.viewClass = getClassName(view);
        actionLog.viewResourceId = getResourceName(view);
        actionLog.viewLocation = getBounds(view);
        actionLog.xpath = getViewPath(view);

        String log = actionLog.toLogString();

        UserActionPlugin.INSTANCE.recordAction(path, log, view);
    }
}
