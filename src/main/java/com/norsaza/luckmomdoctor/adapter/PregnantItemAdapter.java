/*
 * Fills rows of adapter_pregnant_item from UserChatBean entries in one of two modes, fixed at
 * construction by isNewApply. In list mode a row shows the contact's label, a header image chosen
 * by user_type, and a circle marker when the local database has matching records and the user is
 * logged in. In apply mode a row shows the remaining confirm time, a consult-type label, the
 * price, and accept and refuse buttons. Either button posts the apply id with opflag "a" or "r".
 * On success the local type-11 records are cleared, an accept adds the contact to the XMPP roster,
 * and the hosting Activity is finished.
 */
package com.norsaza.luckmomdoctor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.ErrorBean;
import com.norsaza.luckmomdoctor.bean.UserChatBean;
import com.norsaza.luckmomdoctor.db.UserSqlManager;
import com.norsaza.luckmomdoctor.im.XmppConnectionManager;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.net.NetWorkLisner;
import com.norsaza.luckmomdoctor.utils.CommonUtils;
import com.norsaza.luckmomdoctor.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.packet.Presence;

public class PregnantItemAdapter extends BaseAdapter {
  private List<UserChatBean> mListUserChatBean;
  private Context mContext;
  /**
   * True selects the pending-application layout with accept and refuse buttons; false selects the
   * contact list layout.
   */
  private boolean isNewApply;
  /**
   * Used for string lookups in apply mode and finished after a successful accept or refuse, so it
   * must be the Activity hosting this list.
   */
  private Activity mActivity;
  
  public PregnantItemAdapter(Context mContext, List<UserChatBean> mList,boolean isNewApply,Activity activity) {
    this.isNewApply=isNewApply;
    mListUserChatBean = mList;
    this.mContext = mContext;
    mActivity=activity;
  }

  @Override
  public int getCount() {
    return mListUserChatBean.size();
  }

  @Override
  public Object getItem(int position) {
    return mListUserChatBean.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Every call inflates a new row and ignores convertView, so no visibility or listener state
    // carries over from another row.
    ViewHolder holder = new ViewHolder();
    LayoutInflater inflater = LayoutInflater.from(mContext);
    View view = inflater.inflate(R.layout.adapter_pregnant_item, null);
    holder.mImgViewHeadface = (ImageView) view.findViewById(R.id.item_apply_headface);
    holder.mTxtPhone = (TextView) view.findViewById(R.id.item_apply_phone);
    holder.mTxtSurplusTime=(TextView) view.findViewById(R.id.item_apply_surplus_time);
    holder.mTxtAccept=(TextView) view.findViewById(R.id.item_apply_accept);
    holder.mTxtRefuse=(TextView) view.findViewById(R.id.item_apply_refuse);
    holder.mImgViewCircle=(ImageView) view.findViewById(R.id.item_apply_circle2);
    holder.mTxtSpendMoney=(TextView) view.findViewById(R.id.item_apply_spend_money);
    holder.mTxtType=(TextView) view.findViewById(R.id.item_apply_type);
    view.setTag(holder);

    if (mListUserChatBean.size() > position) {
    	final UserChatBean lBean=mListUserChatBean.get(position);
      if (lBean != null) {
      	if (!isNewApply) {
      		// Builds the comma-separated type list "2,3,4,5,6,7,8,9" passed to findLook with the
      		// contact's id; Integer.valueOf throws NumberFormatException if getUser_id is not
      		// numeric.
      		String str=String.valueOf(2)+","+String.valueOf(3)+","+String.valueOf(4)+","+String.valueOf(5)+","+String.valueOf(6)+","+String.valueOf(7)+","+String.valueOf(8)+","+String.valueOf(9);
						if (UserSqlManager.getInstance().findLook(str, Integer.valueOf(lBean.getUser_id()))&&LMApplication.getInstance().isLogin()) {
							holder.mImgViewCircle.setVisibility(View.VISIBLE);
						}
						else {
							holder.mImgViewCircle.setVisibility(View.GONE);
						}
					
						// user_type 1 shows the backname-aware label and loads from the user
						// header image path. Type 2 passes an empty backname and loads from the
						// doctor header image path. Any other type leaves the label and image at
						// their layout defaults.
						if (lBean.getUser_type()==1) {
							holder.mTxtPhone.setText(StringUtils.showUserPhone(lBean.getBackname(), lBean.getUser_name(),lBean.getUser_phone()));
							Bitmap bitmap = LMApplication.getInstance().
									mBitmapLoader.loadImage(holder.mImgViewHeadface, "http://app.example/sjtdfile/getuserheaderimg/user_id/"
											+ lBean.getUser_id(), R.drawable.pregnantwoman);
			        // A bitmap returned at once is set directly; on null nothing is set here
			        // beyond what loadImage itself does with the view and the pregnantwoman
			        // fallback it was given.
			        if (bitmap != null) {
			          holder.mImgViewHeadface.setImageBitmap(bitmap);
			        }
						} else if (lBean.getUser_type()==2) {
							holder.mTxtPhone.setText(StringUtils.showUserPhone("", lBean.getUser_name(),lBean.getUser_phone()));
							Bitmap bitmap = LMApplication.getInstance().
									mBitmapLoader.loadImage(holder.mImgViewHeadface, "http://app.example/sjtdfile/getdocheaderimg/doctor_id/"
											+ lBean.getUser_id(), R.drawable.pregnantwoman);
			        if (bitmap != null) {
			          holder.mImgViewHeadface.setImageBitmap(bitmap);
			        }
						}
					
				} else {
					holder.mTxtPhone.setText(StringUtils.showUserPhone(lBean.getBackname(), lBean.getUser_name(),lBean.getUser_phone()));
					// to_confirm_time is split into whole hours and remaining minutes for
					// ly_check_time; for example, 135 gives 2 and 15. Zero or a negative value
					// shows ly_apply_expired instead.
					int surplus_time = lBean.getTo_confirm_time();
      		int hour = surplus_time / 60;
          int minute = surplus_time % 60;
          String strSurplusTime = String.format(mActivity.getString(R.string.ly_check_time),hour,minute);
      		if(surplus_time>0)
      		{
      			holder.mTxtSurplusTime.setText(strSurplusTime);
      		}else
      		{
      			holder.mTxtSurplusTime.setText(R.string.ly_apply_expired);
      		}
          
          	String strTextId="";
          	// Consult type 1 is quickquestion, 2 is personal_doctor, and 3 is all_look with the
          	// week count. A coupon adds lucky_card to types 2 and 3, and other types leave the
          	// label empty.
          	switch (lBean.getConsult_type()) {
          	case 1:
          		strTextId = mActivity.getString(R.string.quickquestion);
          		break;
						case 2:
            if(lBean.getUse_coupon()>0)
            {
            	strTextId = mActivity.getString(R.string.personal_doctor)+"("+mActivity.getString(R.string.lucky_card)+")";
            }else {
            	strTextId = mActivity.getString(R.string.personal_doctor);
						}
							break;
						case 3:
            if(lBean.getUse_coupon()>0)
            {
            	strTextId = mActivity.getString(R.string.all_look)+"("+mActivity.getString(R.string.lucky_card)+","+lBean.getBuy_weeks()+mActivity.getString(R.string.ly_week)+")";
            }else {
            	strTextId = mActivity.getString(R.string.all_look)+"("+lBean.getBuy_weeks()+mActivity.getString(R.string.ly_week)+")";
            }
							break;
						default:
							break;
						}
    
          	holder.mTxtType.setText(strTextId);
    
          	// With a coupon the price reads as the currency symbol plus 0. Otherwise it is
          	// week_price times buy_weeks formatted with two decimals, for example 30 times 4 gives
          	// "120.00", before moneyFromStr processes it. A product under one, such as 0.5,
          	// formats as ".50" with no leading zero.
          	if(lBean.getUse_coupon()>0)
            {
            	holder.mTxtSpendMoney.setText(mContext.getString(R.string.ly_rmb_symbol)+"0");
            }
            else {
            	DecimalFormat decimalFormat=new DecimalFormat(".00");
            	String spendMoney=StringUtils.moneyFromStr(decimalFormat.format(lBean.getWeek_price()*lBean.getBuy_weeks()));
            	holder.mTxtSpendMoney.setText(mContext.getString(R.string.ly_rmb_symbol)+spendMoney);
							}
    
      		
      		Bitmap bitmap = LMApplication.getInstance().
          				mBitmapLoader.loadImage(holder.mImgViewHeadface, "http://app.example/sjtdfile/getuserheaderimg/user_id/"
                  					+ lBean.getUser_id(), R.drawable.pregnantwoman);
          	if (bitmap != null) {
            	holder.mImgViewHeadface.setImageBitmap(bitmap);
          	}
			
            	// Both listeners capture lBean, so each click acts on the bean of the row it was
            	// bound with.
            	holder.mTxtAccept.setVisibility(View.VISIBLE);
            	holder.mTxtAccept.setOnClickListener(new View.OnClickListener() {
    
                @Override
                public void onClick(View paramView) {
                  requestProcessClientApply(lBean, "a");
                }
              });
    
            	holder.mTxtRefuse.setVisibility(View.VISIBLE);
            	holder.mTxtRefuse.setOnClickListener(new View.OnClickListener() {
    
                @Override
                public void onClick(View paramView) {
                  requestProcessClientApply(lBean, "r");
                }
              });
      	}
      	
      }
    }
    return view;
  }

  /**
   * Posts apply_id and opflag to the processclientapply path. onStart, onStop and onFail do
   * nothing, and onError shows error_info as a toast.
   */
  protected void requestProcessClientApply(final UserChatBean l_bean,
      final String opflag) {
    List<NameValuePair> list = new ArrayList<NameValuePair>();
    list.add(new BasicNameValuePair("apply_id", String
        .valueOf(l_bean.getApply_id())));
    list.add(new BasicNameValuePair("opflag", opflag));
    ApiClient.postNormal(mContext, "http://app.example/reply/processclientapply", list,
        new NetWorkLisner() {
          @Override
          public void onStop() {
          }

          @Override
          public void onStart() {
          }

          @Override
          public void onResultSuccess(JsonElement responseData) {
            // Clears local type-11 records first. finish runs for both accept and refuse, after
            // the roster entry is added for an accept.
            UserSqlManager.getInstance().deleteType(11);
            if (opflag.equals("a")) {
              addSubscriber(l_bean.getUser_phone(), l_bean.getUser_type());
            }
          mActivity.finish();  
          }

          @Override
          public void onFail() {
          }

          @Override
          public void onError(ErrorBean errorBean) {
            CommonUtils
                .toastMsg(mContext, errorBean.getError_info().toString());
          }
        });

  }

  /**
   * The XMPP address is the prefix, the phone, "@" and the connection's service name, for example
   * "p" + phone + "@" + service. Exceptions from createEntry are printed and shown to the user
   * as a toast.
   */
  private void addSubscriber(String username, int type) {
    String strUserName = username;
    String strXmppName = "";
    // "d" prefixes doctor accounts, "p" prefixes patient accounts
    if (type == 2) {
      strXmppName = "d" + strUserName + "@"
          + XmppConnectionManager.getInstance().getConnection().getServiceName();
    } else {
      strXmppName = "p" + strUserName + "@"
          + XmppConnectionManager.getInstance().getConnection().getServiceName();
    }
    // createEntry uses the phone as the roster display name and passes no groups.
    try {
      XmppConnectionManager.getInstance().getConnection().getRoster()
          .createEntry(strXmppName, strUserName, null);
    } catch (Exception e) {
      e.printStackTrace();
      CommonUtils.toastMsg(mContext, e.toString());
    }
    Presence subscription = new Presence(Presence.Type.subscribe);
    subscription.setTo(strXmppName);
  }

  private static class ViewHolder {
    private ImageView mImgViewHeadface;
    private TextView mTxtPhone;
    private TextView mTxtSurplusTime;
    private TextView mTxtAccept;
    private TextView mTxtRefuse;
    private ImageView mImgViewCircle;
    private TextView mTxtSpendMoney;
    private TextView mTxtType;
  }

}
