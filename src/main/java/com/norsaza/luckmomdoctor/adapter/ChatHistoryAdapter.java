/*
 * Renders one chat conversation as list rows. getMessageContent parses the XML string in each
 * ChatHistoryBean into a MessageBean holding sender, time and body. getView compares the sender
 * with the logged-in doctor's phone to pick an outgoing or incoming layout, and shows a time
 * header when more than ten minutes passed since the previous row. It then draws the body as a
 * picture, a voice clip or emoji-aware text, chosen by marker substrings in the body. Voice clips
 * are downloaded into voicePath through requestDownVoiceFile, which isInsideFolder guards, and
 * play from that file once it exists, otherwise from the URL.
 */
package com.norsaza.luckmomdoctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.SpannableString;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.activity.ImageShowerActivity;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.BaseBean;
import com.norsaza.luckmomdoctor.bean.ChatHistoryBean;
import com.norsaza.luckmomdoctor.bean.UserChatBean;
import com.norsaza.luckmomdoctor.utils.CommonUtils;
import com.norsaza.luckmomdoctor.utils.DateUtils;
import com.norsaza.luckmomdoctor.utils.FaceTextUtils;
import com.norsaza.luckmomdoctor.utils.LYConstant;
import com.norsaza.luckmomdoctor.utils.StringUtils;
import com.norsaza.luckmomdoctor.widget.LYLog;
import com.norsaza.luckmomdoctor.widget.PullToRefreshListView;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Keeps the list it was given rather than a copy, so rows change when the caller edits that list
 * and notifies the adapter.
 */
public class ChatHistoryAdapter extends BaseAdapter {
    private static final String TAG = "ChatHistoryAdapter";
    private Context mContext;// 上下文内容
    private List<ChatHistoryBean> mListChatHistory;// 聊天历史数据
    /**
     * Holds the row being built and is overwritten by every getView call, so it only means
     * something during that call.
     */
    private ChatHistoryBean mHistoryBean;
    private PullToRefreshListView mLvChatHistory;
    private UserChatBean mChatBean;
    private LayoutInflater mInflater;// 布局加载器
    /**
     * Ends with a separator because cache paths are built by plain concatenation with the file
     * name.
     */
    private String voicePath = LYConstant.DEFAULT_SD_PATH + "voice/";
    private static final String ISUNREADAUDIO = "isUnreadAudio";
    private String mStrCurrentPath;

    public ChatHistoryAdapter(Context context, List<ChatHistoryBean> listChatHistory,
                              PullToRefreshListView pullToRefreshListView, UserChatBean userChatBean) {
        mContext = context;
        mListChatHistory = listChatHistory;
        mLvChatHistory = pullToRefreshListView;
        mChatBean = userChatBean;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
        return mListChatHistory == null ? 0 : mListChatHistory.size();
    }

    @Override
    public Object getItem(int position) {
        return mListChatHistory.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever rows are inserted or removed.
        return position;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        MessageBean msgBean = null;

        // A position past the end of the list, or a null entry, returns no view at all.
        if (mListChatHistory.size() <= position) {
            return view;
        }
        mHistoryBean = mListChatHistory.get(position);
        if (mHistoryBean == null) {
            return view;
        }
        final ViewHolder holder = new ViewHolder();
        // If parsing fails, msgBean stays null, all row setup is skipped and the method returns a
        // blank placeholder View.
        try {
            msgBean = getMessageContent(new StringReader(mHistoryBean.getMsg()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (msgBean != null) {
            int intMsgType = 0;
            String strPhone = LMApplication.getInstance().getLoginInfo().getDoctor_phone();
            String strMsgFrom = msgBean.getFrom();

            // Doctor senders are "d" followed by an 11-character phone. For example, "d" plus the
            // login phone matches characters 1 to 11, which gives the outgoing layout (type 0).
            // Any other sender gives the incoming layout (type 1).
            if (!StringUtils.isEmpty(strPhone) && !StringUtils.isEmpty(strMsgFrom)) {
                if ("d".equals(strMsgFrom.substring(0, 1)) && strPhone.equals(strMsgFrom.substring(1, 12))) {
                    intMsgType = 0;
                    if (msgBean.getBody() != null && msgBean.getBody().contains("<picture_YY>")) {
                        view = mInflater.inflate(R.layout.chat_send_picture, null);
                    } else {
                        view = mInflater.inflate(R.layout.formclient_chat_out, null);
                    }
                } else {
                    intMsgType = 1;
                    if (msgBean.getBody() != null && msgBean.getBody().contains("<picture_YY>")) {
                        view = mInflater.inflate(R.layout.chat_rce_picture, null);
                    } else {
                        view = mInflater.inflate(R.layout.formclient_chat_in, null);
                    }
                }
            }
            // If either the login phone or the sender is empty, no view was chosen above, so the
            // message is drawn as incoming.
            if (view == null) {
                intMsgType = 1;
                view = mInflater.inflate(msgBean.getBody() != null && msgBean.getBody().contains("<picture_YY>")
                        ? R.layout.chat_rce_picture : R.layout.formclient_chat_in, null);
            }
            // Each call inflates a new view and holder and never reuses convertView, so nothing
            // from an earlier row carries over.
            holder.mImgViewMsg = (ImageView) view.findViewById(R.id.send_picture);
            holder.mTxtMsg = (TextView) view.findViewById(R.id.formclient_row_msg);
            holder.mTxtVoiceTime = (TextView) view.findViewById(R.id.voice_time);
            holder.mImgViewFromHead = (ImageView) view.findViewById(R.id.from_head);
            holder.mTxtSystemMessage = (TextView) view.findViewById(R.id.tv_system_message);
            view.setTag(holder);

            Bitmap bitmapHead;
            // Incoming rows load the user's avatar and outgoing rows the doctor's avatar, each
            // with its own placeholder drawable. A bitmap the loader returns directly is set at
            // once.
            if (mChatBean != null) {
                if (intMsgType == 1) {
                    bitmapHead = LMApplication.getInstance().mBitmapLoader.loadImage(holder.mImgViewFromHead,
                            "http://app.example/sjtdfile/getuserheaderimg/user_id/" + mChatBean.getUser_id(),
                            R.drawable.pregnantwoman);
                    if (bitmapHead != null) {
                        holder.mImgViewFromHead.setImageBitmap(bitmapHead);
                    }
                } else {
                    bitmapHead = LMApplication.getInstance().mBitmapLoader.loadImage(holder.mImgViewFromHead,
                            "http://app.example/sjtdfile/getdocheaderimg/doctor_id/" + mChatBean.getDoctor_id(), R.drawable.chat_default_left);
                    if (bitmapHead != null) {
                        holder.mImgViewFromHead.setImageBitmap(bitmapHead);
                    }
                }

            }

            // Times are compared in the unit of 10 * 60 * 1000, i.e. milliseconds. For example,
            // 1000000 after 300000 is a gap of 700000, which is more than 600000, so a header is
            // shown. A gap of 600000 or less hides the header.
            long lngTodayTime = Long.valueOf(msgBean.getTime());
            String strToday;
            if (position > 0) {
                MessageBean beforeMessageBean = null;
                ChatHistoryBean beforeChatBean = mListChatHistory.get(position - 1);
                try {
                    beforeMessageBean = getMessageContent(new StringReader(beforeChatBean.getMsg()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If the previous message can't be parsed or has no time, it counts as 0, so the
                // gap is large and a header appears.
                long lngYestardayTime = (beforeMessageBean == null || beforeMessageBean.getTime() == null)
                        ? 0 : Long.valueOf(beforeMessageBean.getTime());
                if (lngTodayTime - lngYestardayTime > 10 * 60 * 1000) {
                    strToday = DateUtils.unixTimestampToDATEHHMM(lngTodayTime);
                    String strNowTime = DateUtils.getNowTime("yyyy-MM-dd HH:mm");
                    String timeStr = "";
                    // Compares the first 10 characters (the date) of both formatted strings. A
                    // message from today shows only hour and minute; an older one shows the full
                    // date and time.
                    if (strToday.substring(0, 10).equals(strNowTime.substring(0, 10))) {
                        timeStr = (DateUtils.unixTimestampToHHMM(lngTodayTime));
                    } else {
                        timeStr = (DateUtils.unixTimestampToDATEHHMM(lngTodayTime));
                    }
                    holder.mTxtSystemMessage.setText(timeStr);
                } else {
                    holder.mTxtSystemMessage.setVisibility(View.GONE);
                }
            } else if (position == 0) {
                // The first row always gets a full date and time header.
                strToday = DateUtils.unixTimestampToDATEHHMM(lngTodayTime);
                holder.mTxtSystemMessage.setText(strToday);
            } else {
                holder.mTxtSystemMessage.setVisibility(View.GONE);
            }

            if (msgBean.getBody() != null && msgBean.getBody().contains("<picture_YY>")) {// 图片
                // The image URL is the text after the first picture marker. For example,
                // "<picture_YY>u" gives "u".
                String imageUrl = msgBean.getBody().split("<picture_YY>")[1];
                Bitmap bitmapP;
                bitmapP = LMApplication.getInstance().mBitmapLoader.loadImage(holder.mImgViewMsg, imageUrl, R.drawable.chat_default_left);
                if (bitmapP != null) {
                    holder.mImgViewMsg.setImageBitmap(bitmapP);
                }
                // A final copy lets the click listener open ImageShowerActivity with this row's
                // URL.
                final String dir = imageUrl;
                holder.mImgViewMsg.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("dir", dir);
                        intent.putExtra("picture_id", R.drawable.default_icon);
                        intent.setClass(mContext, ImageShowerActivity.class);
                        mContext.startActivity(intent);
                    }
                });
            } else if (msgBean.getBody() != null && msgBean.getBody().contains("<voice_YY>")) {// 语音
                // A voice body is "url@seconds". ".amr" is appended to the URL, and the text after
                // "id=" becomes the local file name. For example, "<voice_YY>x?id=42@7" gives
                // audio URL "x?id=42.amr", file "42.amr" and duration "7".
                final String[] voiceUrls = msgBean.getBody().split("<voice_YY>")[1].split("@");
                final String audioUrl = voiceUrls[0] + ".amr";
                final String fileName = audioUrl.substring(audioUrl.indexOf("id=") + 3);
                // The cached file is only used when its name resolves inside voicePath. If the
                // file is missing, a download starts and this row keeps using the URL.
                final boolean inVoiceFolder = isInsideFolder(voicePath, fileName);
                File fileDefault = new File(voicePath + fileName);
                if (inVoiceFolder && !fileDefault.exists()) {
                    requestDownVoiceFile(audioUrl, voicePath, fileName);
                }
                String voiceTime = "";
                // A body without an "@" part is shown as 0 seconds.
                if (voiceUrls.length > 1) {
                    voiceTime = voiceUrls[1];
                } else {
                    voiceTime = "0";
                }
                // 语音框 + 空格 ：5“
                String msgViewLength = " ";
                // The bubble widens by one space per second, starting from one space. The loop
                // breaks once i passes 20, so 5 seconds gives 6 spaces, and 22 seconds or more
                // gives 23.
                for (int i = 0; i < Integer.valueOf(voiceTime); i++) {
                    msgViewLength += " ";
                    if (i > 20) {
                        break;
                    }
                }
                holder.mTxtMsg.setText(msgViewLength);
                holder.mTxtVoiceTime.setVisibility(View.VISIBLE);
                holder.mTxtVoiceTime.setText(voiceTime + "\"");
                // Incoming clips carry the voice icon on the left, outgoing clips on the right.
                if (intMsgType == 1) {
                    holder.mTxtMsg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.left_chat_voice, 0, 0, 0);
                } else {
                    holder.mTxtMsg.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chatvoice, 0);
                }
                holder.mTxtMsg.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (audioUrl.contains(".amr")) {
                            // Replaces the right-hand icon with an animated drawable and starts
                            // it. Each completion listener below stops the animation and sets the
                            // static right-hand voice icon.
                            holder.mTxtMsg.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.message_animation, 0);
                            final AnimationDrawable animDrawable = (AnimationDrawable) holder.mTxtMsg.getCompoundDrawables()[2];
                            animDrawable.start();
                            String path = audioUrl;
                            // Plays the cached file when it exists inside voicePath, otherwise
                            // streams from the URL.
                            File file = new File(voicePath + fileName);
                            if (inVoiceFolder && file.exists()) {
                                path = voicePath + fileName;
                            }
                            if (audioUrl.equals(mStrCurrentPath)) {
                                LYLog.i(TAG, "if = yes");
                                CommonUtils.playMusic(path, new MediaPlayer.OnCompletionListener() {

                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        LYLog.i(TAG, "1  end");
                                        animDrawable.stop();
                                        holder.mTxtMsg.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chatvoice, 0);
                                    }
                                });
                            } else {
                                LYLog.i(TAG, "if = false");
                                CommonUtils.playMusic(path, new MediaPlayer.OnCompletionListener() {

                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        LYLog.i(TAG, "2  end");
                                        animDrawable.stop();
                                        holder.mTxtMsg.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chatvoice, 0);
                                    }
                                });
                            }
                        }
                    }
                });

            } else {// 文本
                SpannableString spannableString;
                spannableString = FaceTextUtils.toSpannableString(mContext, msgBean.getBody());
                holder.mTxtMsg.setText(spannableString);
            }
        }

        return view != null ? view : new View(mContext);
    }

    /**
     * Holds one parsed message: sender and time come from the message element's attributes, body
     * from the body element's text. Each field stays null when its source is absent.
     */
    public class MessageBean extends BaseBean {
        private String from;
        private String time;
        private String body;

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

    }

    /**
     * Child views of one row, attached to that row as its tag.
     */
    private static class ViewHolder {
        private TextView mTxtMsg;
        private ImageView mImgViewMsg;
        private TextView mTxtVoiceTime;
        private ImageView mImgViewFromHead;
        private TextView mTxtSystemMessage;
    }

    // 下载Voice文件
    public void requestDownVoiceFile(String strUrlRequest, String strSave, String strFileName) {
        // Rejects names that resolve outside the save folder, such as names with "../" segments,
        // before any request is made.
        if (!isInsideFolder(strSave, strFileName)) {
            return;
        }
        final File partFile = new File(strSave + strFileName);
        HttpUtils http = new HttpUtils();
        // Until the file lands, rows play from the URL. A failed download removes its partial file.
        http.download(strUrlRequest, strSave + strFileName, true, true, new RequestCallBack<File>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                partFile.delete();
            }
        });

    }

    /**
     * Canonicalises both paths, which resolves ".." and links, and accepts the target only if it
     * lies strictly below the folder. With folder "/a/voice/", "x.amr" gives "/a/voice/x.amr" and
     * is accepted, while "../x.amr" gives "/a/x.amr" and is rejected. The added separator stops
     * "/a/voice2" from passing as inside "/a/voice". An empty name resolves to the folder itself
     * and fails, and so does any IOException.
     */
    private static boolean isInsideFolder(String folder, String fileName) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(folder + fileName).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Pull-parses one message such as <message from=".." time=".."><body>..</body></message>. A
     * repeated message or body element overwrites the earlier values. Malformed XML throws, and
     * getView catches that.
     */
    public MessageBean getMessageContent(StringReader in) throws Exception {
        MessageBean msgBean = new MessageBean();
        XmlPullParser pullParser = Xml.newPullParser();
        pullParser.setInput(in);
        int eventType = pullParser.getEventType();
        // Steps past START_DOCUMENT once before the loop, so the first event examined is the first
        // real token.
        pullParser.next();
        eventType = pullParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if ("message".equalsIgnoreCase(pullParser.getName())) {
                        msgBean.setFrom(pullParser.getAttributeValue(null, "from"));
                        msgBean.setTime(pullParser.getAttributeValue(null, "time"));
                    } else if ("body".equalsIgnoreCase(pullParser.getName())) {
                        // nextText returns the body's text and leaves the parser on its end tag,
                        // so the next() below continues after the body element.
                        msgBean.setBody(pullParser.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                default:
                    break;
            }
            eventType = pullParser.next();
        }
        return msgBean;
    }

}
