/*
 * Binds reply rows showing a nickname, a send time and content in which bracketed tokens listed in
 * the application's face map are drawn as small bitmaps. Rows come from the static mList, which
 * every instance shares and each constructor empties, so callers fill it after creating the
 * adapter. getView finds or inflates the row, then passes the content through
 * convertNormalStringToSpannableString, which scans with EMOTION_URL and sets an ImageSpan over
 * each recognised token.
 */
package com.pritero.android.data.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.object.user.SpeakObject;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 话题回复列表
 */
public class SpeakReplyAdapter extends BaseAdapter {
    
    private Context mContext;
    /**
     * Scratch state for getView: this and item are replaced on every call and describe only the
     * row currently being bound.
     */
    private ViewHolder mViewHolder;
    private SpeakObject item;
    /**
     * Static, so creating a second adapter empties the rows the first one shows.
     */
    public static List<SpeakObject> mList = new ArrayList<SpeakObject>();
    
    public SpeakReplyAdapter(Context pContext) {
        mContext = pContext;
        mList.clear();
    }
    
    @Override
    public int getCount() {
        return mList.size();
    }
    
    @Override
    public Object getItem(int position) {
        return (position >= getCount()) ? null : mList.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        item = mList.get(position);
        // An existing row is reused only when it holds a tag under the ViewHolder id offset by
        // this position; otherwise a fresh row and holder are built.
        if (convertView != null && convertView.getTag(R.id.Adapter_Tag_ViewHolder + position) != null) {
            mViewHolder = (ViewHolder) convertView.getTag(R.id.Adapter_Tag_ViewHolder + position);
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_home_speak_reply_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.name = (TextView) convertView.findViewById(R.id.speak_reply_item_name);
            mViewHolder.time = (TextView) convertView.findViewById(R.id.speak_reply_item_time);
            mViewHolder.content = (TextView) convertView.findViewById(R.id.speak_reply_item_content);
            convertView.setTag(R.id.Adapter_Tag_ViewHolder + position);
        }
        mViewHolder.name.setText(item.sNickName);
        mViewHolder.content.setText(item.sContent);
        // The spannable form replaces the plain text set just above, so the emoticon images are
        // what is shown.
        mViewHolder.content.setText(convertNormalStringToSpannableString(item.sContent), TextView.BufferType.SPANNABLE);
        // sTime must not be null; the zero- and one-second-ago texts become the just-now wording,
        // and every other value is shown unchanged.
        String stime = item.sTime;
        if (item.sTime.equals("0秒前") || item.sTime.equals("1秒前"))
            stime = "刚刚";
        mViewHolder.time.setText(stime);
        return convertView;
    }
    
    private static class ViewHolder {
        
        TextView name;
        TextView time;
        TextView content;
    }
    
    /**
     * Matches '[', the shortest run of non-whitespace characters, then ']'; in "[a] [bb]" it finds
     * "[a]" and then "[bb]".
     */
    public static final Pattern EMOTION_URL    = Pattern.compile("\\[(\\S+?)\\]");
    
    /**
     * 将文本中的表情标记替换为表情图片
     */
    @SuppressWarnings("unused")
    private CharSequence convertNormalStringToSpannableString1(String message) {
        String hackTxt;
        if (CommonUtil.strIsNull(message)) {
            return " ";
        } else {
            hackTxt = message;
            if (hackTxt.startsWith("[") && message.endsWith("]")) {
                hackTxt = hackTxt + " ";
            }
        }
        SpannableString value = SpannableString.valueOf(hackTxt);
        Matcher localMatcher = EMOTION_URL.matcher(value);
        while (localMatcher.find()) {
            String str2 = localMatcher.group(0);
            int k = localMatcher.start();
            int m = localMatcher.end();
            if (m - k < 8) {
                if (ApplicationUtil.getInstance().getFaceMap().containsKey(str2)) {
                    int face = (Integer) ApplicationUtil.getInstance().getFaceMap().get(str2);
                    TypedValue localTypedValue = new TypedValue();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inTargetDensity = localTypedValue.density;
                    Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), face, options);
                    if (bitmap != null) {
                        ImageSpan localImageSpan = new ImageSpan(mContext, bitmap, 1);
                        value.setSpan(localImageSpan, k, m, 33);
                    }
                }
            }
        }
        return value;
    }
    
    /**
     * 将文本中的表情标记替换为缩放到30x30的表情图片
     */
    private CharSequence convertNormalStringToSpannableString(String message) {
        String hackTxt;
        // A message that CommonUtil.strIsNull accepts yields a single space for the content view.
        if (CommonUtil.strIsNull(message)) {
            return " ";
        } else {
            hackTxt = message;
            // When the whole message starts with '[' and ends with ']', a space is appended so the
            // text does not end exactly where the last image span ends: "[smile]" becomes "[smile]
            // ".
            if (hackTxt.startsWith("[") && message.endsWith("]")) {
                hackTxt = hackTxt + " ";
            }
        }
        SpannableString value = SpannableString.valueOf(hackTxt);
        Matcher localMatcher = EMOTION_URL.matcher(value);
        while (localMatcher.find()) {
            String str2 = localMatcher.group(0);
            int k = localMatcher.start();
            int m = localMatcher.end();
            // Only tokens shorter than eight characters, brackets included, are looked up:
            // "[smile]" (7) qualifies, "[smiles]" (8) stays as text.
            if (m - k < 8) {
                // The whole bracketed token is the map key and its value is used as a drawable
                // resource id; tokens absent from the map, or whose resource does not decode, stay
                // as text.
                if (ApplicationUtil.getInstance().getFaceMap().containsKey(str2)) {
                    int face = (Integer) ApplicationUtil.getInstance().getFaceMap().get(str2);
                    Bitmap mapBitmap = BitmapFactory.decodeResource(mContext.getResources(), face);
                    if (mapBitmap != null) {
                        int mapWidth = mapBitmap.getWidth();
                        int mapHeigh = mapBitmap.getHeight();
                        int width = 30;
                        int height = 30;
                        // Each axis is scaled to 30 pixels on its own, so aspect ratio is not
                        // kept: a 60x45 bitmap gets factors 0.5 and about 0.667 and comes out
                        // 30x30.
                        float scaleWidht = ((float) width / mapWidth);
                        float scaleHeight = ((float) height / mapHeigh);
                        Matrix matrix = new Matrix();
                        matrix.postScale(scaleWidht, scaleHeight);
                        Bitmap bitmap = Bitmap.createBitmap(mapBitmap, 0, 0, mapWidth, mapHeigh, matrix, true);
                        ImageSpan localImageSpan = new ImageSpan(mContext, bitmap, 1);
                        value.setSpan(localImageSpan, k, m, 33);
                    }
                }
            }
        }
        return value;
    }
}
