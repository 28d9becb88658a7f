/*
 * Binds a list of icon-and-text rows to a ListPopupWindow and sizes that popup to fit its longest
 * label. The adapter keeps the caller's item list and popup and reads the list directly. Each row
 * view is inflated once and then reused through a ViewHolder kept in its tag. Calling
 * notifyDataSetChanged both refreshes the rows and resets the popup width from the current labels,
 * so callers should call it after they change the list.
 */
package com.dravanex.car.functionModule.webview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravanex.applib.utils.DeviceUtils;
import com.dravanex.applib.utils.StringUtil;
import com.dravanex.car.R;
import com.dravanex.car.common.MainApplication;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class WebViewTitleListPopWindowAdapter extends BaseAdapter {

    /**
     * The caller's list is stored without copying, so changes the caller makes show up here after
     * notifyDataSetChanged.
     */
    private List<WebViewTitleListPopWindowItem> items;
    private FinalBitmap mFinalBitmap;
    private ListPopupWindow mListPopupWindow;
    /**
     * Decoded once for each adapter and used in three places: as the loading image and the failure
     * image for URL icons, and as the icon when an item has neither a URL nor a resource id.
     */
    Bitmap defaultBitmap = BitmapFactory.decodeResource(MainApplication.getContext().getResources(), R.drawable.img_webview_title_listpopwindow_adapter_default);

    public WebViewTitleListPopWindowAdapter(List<WebViewTitleListPopWindowItem> items, ListPopupWindow
            mListPopupWindow, FinalBitmap mFinalBitmap) {
        this.items = items;
        this.mFinalBitmap = mFinalBitmap;
        this.mListPopupWindow = mListPopupWindow;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views carry their holder in the tag, so findViewById runs only when a view is
        // first inflated.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(MainApplication.getContext()).inflate(R.layout.item_webview_title_listpopwindow_adapter, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        WebViewTitleListPopWindowItem item = items.get(position);

        holder.textView.setText(StringUtil.nullToEmpty(item.text));

        ImageView imageView = holder.imageView;

        // Icon sources are checked in order: a non-empty URL wins over a resource id. Every branch
        // sets the image, so a recycled row never keeps the icon it showed before.
        if (!TextUtils.isEmpty(item.iconUrl)) {
            mFinalBitmap.display(imageView, item.iconUrl, defaultBitmap, defaultBitmap);

        } else if (item.iconResourceId != -1) {
            holder.imageView.setImageDrawable(MainApplication.getDrawableById(item.iconResourceId));

        } else if (TextUtils.isEmpty(item.iconUrl) && item.iconResourceId == -1) {
            holder.imageView.setImageBitmap(defaultBitmap);
        }
        // the last item has no visible divider
        if (position == items.size() - 1) {
            holder.ivDivideLine.setBackgroundColor(MainApplication.getColorResourceIdById(R.color.transparent));
        } else {
            holder.ivDivideLine.setBackgroundColor(Color.parseColor("#DDDDDD"));
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // The width is set after the base refresh. Every item's text must be non-null here,
        // because the width loop calls length() without a null check.
        super.notifyDataSetChanged();
        mListPopupWindow.setWidth(DeviceUtils.dip2px(MainApplication.getContext(), getPopWindowWidthDP()));
    }

    // popup width in dp, derived from the longest item text
    private int getPopWindowWidthDP() {
        int maxTextLength = 0;
        for (WebViewTitleListPopWindowItem webViewTitleListPopWindowItem : items) {
            if (webViewTitleListPopWindowItem.text.length() > maxTextLength) {
                maxTextLength = webViewTitleListPopWindowItem.text.length();
            }
        }
        // Integer division truncates. Longest label "刷新" (2 chars): (60 + 142 + 20) / 2 = 111 dp.
        // An empty list gives 162 / 2 = 81 dp.
        return (maxTextLength * 30 + 142 + 20) / 2;
    }

    /**
     * One menu row. An icon URL, a drawable id, or neither may be set, and callbackMethodName
     * names the action the row stands for.
     */
    public static class WebViewTitleListPopWindowItem {
        public static final String DEFAULT_FUNCTION_NAME_FRESH = "defaultFresh";
        public static final String DEFAULT_FUNCTION_NAME_CLOSE = "defaultClose";
        public static final String DEFAULT_FUNCTION_NAME_SHARE = "defaultShare";

        public String iconUrl = "";
        /**
         * -1 means no drawable resource is set.
         */
        public int iconResourceId = -1;
        public String text = "";
        public String callbackMethodName = "";

        /**
         * Builds a fresh mutable list on each call, holding refresh and then close. The share name
         * is not used here.
         */
        public static List<WebViewTitleListPopWindowItem> getDefaultItems() {
            List<WebViewTitleListPopWindowItem> defaultItems = new ArrayList<>();
            WebViewTitleListPopWindowItem freshItem = new WebViewTitleListPopWindowItem();
            freshItem.iconResourceId = R.drawable.img_item_webview_title_listpopwindow_refresh;
            freshItem.text = "刷新";
            freshItem.callbackMethodName = DEFAULT_FUNCTION_NAME_FRESH;
            defaultItems.add(freshItem);

            WebViewTitleListPopWindowItem closeItem = new WebViewTitleListPopWindowItem();
            closeItem.iconResourceId = R.drawable.img_item_webview_title_listpopwindow_close;
            closeItem.text = "关闭";
            closeItem.callbackMethodName = DEFAULT_FUNCTION_NAME_CLOSE;
            defaultItems.add(closeItem);
            return defaultItems;
        }
    }

    /**
     * Holds the icon, the divider and the label of one inflated row so that recycled views can be
     * rebound without further lookups.
     */
    public class ViewHolder {
        public ImageView imageView;
        public ImageView ivDivideLine;
        public TextView textView;

        public ViewHolder(View view) {
            imageView = (ImageView) view.findViewById(R.id.imageView);
            ivDivideLine = (ImageView) view.findViewById(R.id.iv_divideLine);
            textView = (TextView) view.findViewById(R.id.textView);
        }
    }
}
