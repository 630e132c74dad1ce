/*
 * Builds the rows of a chat screen from a list of IMMessage objects. Each row gets an incoming or
 * outgoing layout by message type, or a picture layout when the content carries the picture
 * marker. getView parses marked content into a picture URL, or into a voice URL plus a duration,
 * and starts a background download for voice files not yet stored. It also wires clicks to open
 * the image viewer, play audio, mark voice as read in MessageManager, or resend a failed message
 * through AChatActivity. mStrCurrentPath and mStrMsg are shared by all rows and their callbacks.
 */
package com.norsaza.luckmomdoctor.adapter;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.activity.AChatActivity;
import com.norsaza.luckmomdoctor.activity.ImageShowerActivity;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.IMMessage;
import com.norsaza.luckmomdoctor.bean.UserChatBean;
import com.norsaza.luckmomdoctor.db.MessageManager;
import com.norsaza.luckmomdoctor.utils.CommonUtils;
import com.norsaza.luckmomdoctor.utils.DateUtils;
import com.norsaza.luckmomdoctor.utils.FaceTextUtils;
import com.norsaza.luckmomdoctor.utils.LYConstant;
import com.norsaza.luckmomdoctor.widget.LYLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表Adapter
 *
 */
public class MessageListAdapter extends BaseAdapter {
	private static final String TAG="MessageListAdapter";
	/**
	 * Column name passed to MessageManager when the unread-audio flag is cleared.
	 */
	private static final String ISUNREADAUDIO="isUnreadAudio";
	/** 上下文 */
	private Context mContext;
	/** 数据源 */
	private List<IMMessage> mListItems;
	/**
	 * The list this adapter feeds; refreshList scrolls it to the last row.
	 */
	private ListView mLvAdapter;
	/**
	 * Fetched again in each getView call before inflating.
	 */
	private LayoutInflater mInflater;
	/** 复制 */
	private final int INDEX_COPY = 0;
	/**
	 * Chat partner; its user type picks which head-image endpoint and placeholder incoming rows
	 * use, and null skips the incoming head image.
	 */
	private UserChatBean mBean; 
	/**
	 * Used to build dialogs and viewer intents, and to resend failed messages.
	 */
	private AChatActivity mActivity;
	/**
	 * Folder for downloaded voice files, each named by the part of its audio URL after "id=".
	 */
	private String voicePath=LYConstant.DEFAULT_SD_PATH+"voice/";
	/**
	 * URL of the last incoming clip played through the marking path; clicking that same clip again
	 * skips the read-marking step.
	 */
	private String mStrCurrentPath;
	/**
	 * Text captured on long press and copied by the dialog's first item.
	 */
	private String mStrMsg;
	/**
	 * The list is held by reference, not copied, so changes to it appear the next time rows are
	 * built.
	 */
	public MessageListAdapter(Context context, List<IMMessage> listItems,
			ListView lvAdapter,UserChatBean bean,AChatActivity activity) {
		this.mContext = context;
		this.mListItems = listItems;
		this.mLvAdapter = lvAdapter;
		this.mBean=bean;
		this.mActivity=activity;
	}

	/**
	 * 刷新列表
	 * 
	 * @param list
	 */
	public void refreshList(List<IMMessage> list) {
		// The new list is swapped in before notifying, so the ListView reads counts from the new
		// data; the selection then jumps to the last row.
		mListItems = list;
		notifyDataSetChanged();
		mLvAdapter.setSelection(list.size() - 1);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested.
		return mListItems == null ? 0 : mListItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		// A position past the end, or a null message, returns a null view.
		if (mListItems.size() <= position) {
			return view;
		}
		IMMessage message = mListItems.get(position);
		if (message == null) {
			return view;
		}
		// A new holder and view are built on every call and convertView is not reused, so each
		// listener below is bound to this row only.
		final ViewHolder holder = new ViewHolder();
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		/** 区分左右聊天气泡 */
		if (message.getMsgType() == 0) { // IN
			if (message.getContent() != null
					&& message.getContent().contains(
							"<picture_YY>")) {
				view = mInflater.inflate(R.layout.chat_rce_picture, null);		
			}else{
				view = mInflater.inflate(R.layout.formclient_chat_in, null);
			}
		} else { // OUT
			if (message.getContent() != null
					&& message.getContent().contains("<picture_YY>")) {
				view = mInflater.inflate(R.layout.chat_send_picture, null);
			} else {
				view = mInflater.inflate(R.layout.formclient_chat_out, null);
			}
		}
		// The same ids are looked up whichever of the four layouts was inflated.
		holder.mImgViewMsg=(ImageView)view.findViewById(R.id.send_picture);
		holder.mTxtMsg =  (TextView) view.findViewById(R.id.formclient_row_msg);
		// Long press stores the current text in mStrMsg, which the dialog's copy item reads later.
		holder.mTxtMsg.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mStrMsg=holder.mTxtMsg.getText().toString();
				showPopupWindow();
				// Returning true consumes the long click.
				return true;
			}
		});
		holder.mTxtVoiceTime = (TextView) view.findViewById(R.id.voice_time);
		holder.mImgViewFromHead = (ImageView) view.findViewById(R.id.from_head);
		holder.mTxtSystemMessage=(TextView)view.findViewById(R.id.tv_system_message);
		holder.mImgBtnRefresh=(ImageButton)view.findViewById(R.id.ib_refresh);
		view.setTag(holder);
		// The timestamps of this message and the previous one decide whether a time header is
		// shown above the row.
		long today=DateUtils.dateToUnixTimestamp(message.getTime());
		if(position>0){
			long yestarday=DateUtils.dateToUnixTimestamp(mListItems.get(position-1).getTime());
			// The header shows only when the gap exceeds 600000 in the units DateUtils returns: a
			// gap of 600001 shows the time, a gap of 600000 hides it.
			if(today-yestarday>600000){//相差10分钟
				String timeStr=DateUtils.unixTimestampToHHMM(today);
				holder.mTxtSystemMessage.setText(timeStr);
			}else{
				holder.mTxtSystemMessage.setVisibility(View.GONE);
			}
		}else if(position==0){//第一条直接显示
			String timeStr=DateUtils.unixTimestampToHHMM(today);
			holder.mTxtSystemMessage.setText(timeStr);
		}else{
			holder.mTxtSystemMessage.setVisibility(View.GONE);
		}
		
		if (message.getMsgType() == 0) {
			
			// A system notice reuses the header view for its content, replacing any time set
			// above, and hides the bubble and the head image.
			if (message.getIsSystem() == 1) {// 系统提醒
				holder.mTxtSystemMessage.setVisibility(View.VISIBLE);
				holder.mTxtSystemMessage.setText(message.getContent());
				holder.mTxtMsg.setVisibility(View.GONE);
				holder.mImgViewFromHead.setVisibility(View.GONE);
			} else {
				if (mBean != null) {
					// User type 1 loads the user head image; any other type loads a doctor head
					// image, each with its own placeholder.
					if(mBean.getUser_type()==1){
						Bitmap bitmap = LMApplication
								.getInstance()
								.mBitmapLoader
								.loadImage(
										holder.mImgViewFromHead,
										"http://app-server.example/sjtdfile/getuserheaderimg/user_id/"+mBean.getUser_id(),
										R.drawable.pregnantwoman);
						if (bitmap != null) {
							holder.mImgViewFromHead.setImageBitmap(bitmap);
						}
					}else{
						Bitmap bitmap = LMApplication
								.getInstance()
								.mBitmapLoader
								.loadImage(
										holder.mImgViewFromHead,
										"http://app-server.example/sjtdfile/getdocheaderimg/doctor_id/"+mBean.getUser_id(),
										R.drawable.chat_default_left);
						if (bitmap != null) {
							holder.mImgViewFromHead.setImageBitmap(bitmap);
						}
					}
					
				}
				
				if (message.getContent() != null
						&& message.getContent().contains(
								"<picture_YY>")) {
					// The text after the first picture marker is the image URL: "<picture_YY>U"
					// splits into ["", "U"], so index 1 is U.
					String imageUrl=message.getContent().split("<picture_YY>")[1];
					Bitmap bitmap = LMApplication
							.getInstance()
							.mBitmapLoader
							.loadImage(
									holder.mImgViewMsg,
									imageUrl,
									R.drawable.default_icon);
					if (bitmap != null) {
						holder.mImgViewMsg.setImageBitmap(bitmap);
					}
					// Tapping the picture opens ImageShowerActivity with the URL in the "dir"
					// extra.
					final String dir=imageUrl;
					holder. mImgViewMsg.setOnClickListener( new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							Intent intent=new Intent();
							intent.putExtra("dir", dir);
							intent.setClass(mActivity, ImageShowerActivity.class);
							mContext.startActivity(intent);
						}
					}
					);
				} else if (message.getContent() != null
						&& message.getContent().contains(
								"<voice_YY>")) {
                        // Voice content is the marker, then the URL, "@" and the duration:
                        // "<voice_YY>U@5" gives audioUrl "U.amr" and time "5". Without "@" the
                        // time is "0".
                        final String[] paths=message.getContent().split("<voice_YY>");
                        final String path=paths[1];
                        final String[] parts=path.split("@");
                        final String audioUrl=parts[0]+".amr";
                        final String time;
                        if (parts.length > 1) {
                                time=parts[1];
                        } else {
                                time="0";
                        }
                        // The local file name is everything after "id=" in the URL, so "...id=42"
                        // becomes "42.amr"; if that file is missing a download starts, so later
                        // plays can read it from storage.
                        String id = audioUrl.substring(audioUrl.indexOf("id=")+3);
                        if (!new File(voicePath + id).exists()) {
                            requestDownVoiceFile(audioUrl, voicePath, id);
                        }
                         
                        // The bubble is padded with spaces to widen it by duration: time 5 gives 6
                        // spaces, and breaking once i exceeds 20 caps it at 23.
                        String length=" ";
                        for (int i = 0; i < Integer.valueOf(time); i++) {
                                length=length +" ";
                                if (i > 20) {
                                        break;
                                }
                        }
                        holder.mTxtMsg.setText(length);
                        holder.mTxtVoiceTime.setVisibility(View.VISIBLE);
                        holder.mTxtVoiceTime.setText(time + "\"");
                        // Incoming voice bubbles carry their icon on the left.
                        holder.mTxtMsg.setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.left_chat_voice, 0, 0, 0);
                        final String fileName=id;
                        final IMMessage voiceMessage=mListItems.get(position);
                        holder.mTxtMsg.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                        // audioUrl is always built with ".amr" appended, so this
                                        // check passes for every voice row.
                                        if (audioUrl.contains(".amr")) {
                                                // The animated drawable is swapped in and read back
                                                // from index 0, the left slot, so it can run during
                                                // playback; the completion listener stops it and
                                                // restores the static icon.
                                                holder.mTxtMsg.setCompoundDrawablesWithIntrinsicBounds(
                                                		R.drawable.message_animation_gray, 0, 0, 0);
                                                final AnimationDrawable ad = (AnimationDrawable) holder.mTxtMsg
                                                                .getCompoundDrawables()[0];
                                               ad.start();
                                               File voiceFile=new File(voicePath+fileName);
                                               String audioPath;
                                               // A downloaded local copy is preferred; otherwise
                                               // the clip plays from the URL.
                                               if(voiceFile.exists()){
                                            	audioPath=voicePath+fileName;
                                               }else{
                                            	   audioPath=audioUrl;
                                               }
                                                // Replaying the clip last started here just plays
                                                // it. A different clip is first marked read in
                                                // memory and in MessageManager, its unread marker is
                                                // hidden, and it is recorded as current.
                                                if (audioUrl.equals(mStrCurrentPath)) {
                                                        CommonUtils.playMusic(audioPath, new MediaPlayer.OnCompletionListener() {
															@Override
															public void onCompletion(MediaPlayer mp) {
																ad.stop();
				                                                holder.mTxtMsg.setCompoundDrawablesWithIntrinsicBounds(
				                                                                R.drawable.left_chat_voice, 0, 0, 0);
															}
														});
                                              
                                                } else {
                                                	if(voiceMessage.getIsUnreadAudio()==1){
                                                		voiceMessage.setIsUnreadAudio(0);
                                                		MessageManager.getInstance(mContext).updateIsUnreadAudio(String.valueOf(voiceMessage.get_id()),0,ISUNREADAUDIO);
                                                	}
                                                	holder.mImgBtnRefresh.setVisibility(View.GONE);
                                                        mStrCurrentPath = audioUrl;
                                                        CommonUtils.playMusic(audioPath, new MediaPlayer.OnCompletionListener() {
															@Override
															public void onCompletion(MediaPlayer mp) {
																ad.stop();
				                                                 holder.mTxtMsg.setCompoundDrawablesWithIntrinsicBounds(
				                                                                 R.drawable.left_chat_voice, 0, 0, 0);
															}
														});
                                                }
                                        }
                                }
                        });
                        // For incoming voice, the refresh button doubles as the unread marker.
                        if(message.getIsUnreadAudio()==1){
                        	holder.mImgBtnRefresh.setVisibility(View.VISIBLE);
                    	}
				} else {
					// Any other content is turned into a SpannableString by FaceTextUtils and
					// shown as text.
					SpannableString spannableString = FaceTextUtils.toSpannableString(mContext,
								message.getContent());
					holder.mTxtMsg.setText(spannableString);
				}
			}
		} else {
			// 用户头像显示
			Bitmap bitmap = LMApplication
					.getInstance()
					.mBitmapLoader
					.loadImage(
							holder.mImgViewFromHead,
							"http://app-server.example/sjtdfile/getdocheaderimg/doctor_id/"+LMApplication.getInstance().getLoginUid(),
							R.drawable.chat_default_left);
			if (bitmap != null) {
				holder.mImgViewFromHead.setImageBitmap(bitmap);
			}
			// Outgoing rows show the refresh button only when sending failed. Tapping it passes
			// the same message and its position back to AChatActivity.sendMessage, and any
			// exception becomes a toast.
			if(message.getIsSendFailed()==1){
				holder.mImgBtnRefresh.setVisibility(View.VISIBLE);
			}
			final IMMessage faliedMessage=mListItems.get(position);
			final int pailedPosition=position;
			holder.mImgBtnRefresh.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					try {
						if(faliedMessage!=null){
							mActivity.sendMessage(faliedMessage, pailedPosition);
						}
					} catch (Exception e) {
						e.printStackTrace();
						CommonUtils.toastMsg(mContext,"异常了");
					}
					
				}
				
			});
			if (message.getContent() != null
					&& message.getContent().contains("<picture_YY>")) {
				// Same URL parsing as for incoming pictures, but with the left-chat placeholder.
				String imageUrl=message.getContent().split("<picture_YY>")[1];
				Bitmap bitmap1 = LMApplication
						.getInstance()
						.mBitmapLoader
						.loadImage(
								holder.mImgViewMsg,
								imageUrl,
								R.drawable.chat_default_left);
				if (bitmap1 != null) {
					holder.mImgViewMsg.setImageBitmap(bitmap1);
				}
					final String dir=imageUrl;
					holder. mImgViewMsg.setOnClickListener( new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							Intent intent=new Intent();
							intent.putExtra("dir", dir);
							intent.setClass(mActivity, ImageShowerActivity.class);
							mContext.startActivity(intent);
						}
					}
					);
			} else if (message.getContent() != null
					&& message.getContent().contains(
							"<voice_YY>")) {
                // Parsed like incoming voice, but the icon sits on the right, index 2 of the
                // compound drawables. The unread flag and mStrCurrentPath are never touched, so
                // both branches below play the clip alike and differ only in what they log.
                final String[] paths=message.getContent().split("<voice_YY>");
                final String path=paths[1];
                final String[] parts=path.split("@");
                final String audioUrl=parts[0]+".amr";
                final String time;
                if (parts.length > 1) {
                        time=parts[1];
                } else {
                        time="0";
                }
                String id = audioUrl.substring(audioUrl.indexOf("id=")+3);
                if (!new File(voicePath + id).exists()) {
					requestDownVoiceFile(audioUrl, voicePath, id);
				}
                         
                String length=" ";
                for (int i = 0; i <Integer.valueOf(time); i++) {
                        length=length +" ";
                        if (i > 20) {
                                break;
                        }
                }
                holder.mTxtMsg.setText(length);
                holder.mTxtVoiceTime.setVisibility(View.VISIBLE);
                holder.mTxtVoiceTime.setText(time + "\"");
                holder.mTxtMsg.setCompoundDrawablesWithIntrinsicBounds(
                                0,0, R.drawable.chatvoice, 0);
                final String fileName=id;
                holder.mTxtMsg.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                if (audioUrl.contains(".amr")) {
                                        holder.mTxtMsg.setCompoundDrawablesWithIntrinsicBounds(
                                                        0,0,
                                                        R.drawable.message_animation, 0);
                                        final AnimationDrawable ad = (AnimationDrawable) holder.mTxtMsg
                                                        .getCompoundDrawables()[2];
                                        ad.start();
                                        File voiceFile=new File(voicePath+fileName);
                                        String audioPath;
                                        if(voiceFile.exists()){
                                    	audioPath=voicePath+fileName;
                                        }else{
                                    	audioPath=audioUrl;
                                        }
                                        if (audioUrl.equals(mStrCurrentPath)) {
                                              LYLog.i(TAG, "if = yes");
                                                CommonUtils.playMusic(audioPath, new MediaPlayer.OnCompletionListener() {
													@Override
													public void onCompletion(
															MediaPlayer mp) {
														LYLog.i(TAG, "1  end");
														ad.stop();
														holder.mTxtMsg.setCompoundDrawablesWithIntrinsicBounds(
					                                            0,0, R.drawable.chatvoice, 0);
														
													}
												} );
                                        } else {
                                       	LYLog.i(TAG, "if = false");
                                                CommonUtils.playMusic(audioPath, new MediaPlayer.OnCompletionListener() {
													@Override
													public void onCompletion(
															MediaPlayer mp) {
														LYLog.i(TAG, "2  end");
														ad.stop();
														holder.mTxtMsg.setCompoundDrawablesWithIntrinsicBounds(
					                                            0,0, R.drawable.chatvoice, 0);
														
													}
												});
                                        }
                                }
                        }
                });
			} else {
				SpannableString spannableString = FaceTextUtils.toSpannableString(mContext,
							message.getContent());
				holder.mTxtMsg.setText(spannableString);
			}
		}
		return view;
	}
	
    /**
     * Starts an asynchronous xUtils download of url into voicePath plus fileName, returning
     * without one when the name resolves outside voicePath. Success needs no action, because
     * getView finds the file by name. On failure the partial target is deleted, so the next
     * getView sees it missing and tries again.
     */
    public void  requestDownVoiceFile(String url,String voicePath,String fileName){
        if (!isInsideFolder(voicePath, fileName)) {
                return;
        }
        final File target = new File(voicePath + fileName);
        HttpUtils http = new HttpUtils();
        http.download(url,voicePath+fileName,  true, true, new RequestCallBack<File>() {

                @Override
                public void onStart() {
                }

                @Override
                public void onLoading(long total, long current,
                                boolean isUploading) {
                }

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                        if (target.exists()) {
                                target.delete();
                        }
                }
        });

}

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved first. With dir
     * "/sd/voice/", "42.amr" resolves under "/sd/voice/" and passes, while "../x" resolves to
     * "/sd/x" and fails. Appending the separator keeps a sibling such as "/sd/voice2" from
     * matching. An IOException during resolution counts as outside.
     */
    private static boolean isInsideFolder(String dir, String fileName) {
        try {
                String base = new File(dir).getCanonicalPath();
                String target = new File(dir, fileName).getCanonicalPath();
                return target.startsWith(base + File.separator);
        } catch (IOException e) {
                return false;
        }
    }

	
	/**
	 * Holds one row's view references; it is stored as the view's tag, but getView builds a new
	 * one on every call.
	 */
	private static class ViewHolder {
		/** 消息 */
		public TextView mTxtMsg;
		/** 语音时间 */
		private TextView mTxtVoiceTime;
		/** 头像 */
		private ImageView mImgViewFromHead;
		/** 系统提醒 */
		private TextView mTxtSystemMessage;
		/** 重新发送*/
		private ImageButton mImgBtnRefresh;
		/** 图片内容*/
		private ImageView mImgViewMsg;
		
	}
	
	 /**
	  * Shows the chat menu from R.array.ly_chat_menu. Item 0 copies the trimmed long-pressed text
	  * to the clipboard on API 11 and up, and every choice dismisses the dialog.
	  */
	 private void showPopupWindow() {
		 	AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
	        builder.setItems(mActivity.getResources().getStringArray(R.array.ly_chat_menu), new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	if(which==0){
	            		ClipboardManager cmb = (ClipboardManager)mActivity. getSystemService(Context.CLIPBOARD_SERVICE); 
	            			if (Build.VERSION.SDK_INT >= 11) {
	            				cmb.setText(mStrMsg.trim()); 
	            			}
	            		
	            	}
	                dialog.dismiss();
	            }

	           
	        });
	        builder.show();
	    }

	 /**
	     * 获取item标题
	     * @return
	     */
	    private ArrayList<String> getItemsName() {
	        // Builds a one-entry list holding the copy label.
	        ArrayList<String> items = new ArrayList<String>();
	        items.add(mActivity.getString(R.string.ly_copy));
	        return items;
	    }
	
}
