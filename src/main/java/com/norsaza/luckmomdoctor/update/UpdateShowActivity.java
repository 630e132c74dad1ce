/*
 * Shows the update prompt built from UpdateManager.mHashMap (versionName, size, content) and lets
 * the user accept or cancel. When the active network is not Wi-Fi, an extra warning is inserted
 * and the three parts get different text styles. Both buttons save the server version through
 * UpdateManager.sharedSave when the "don't remind" box is checked, then finish. Accepting also
 * starts UpdateDownActivity through UpdateManager.mContext. The activity expects VersionTask to
 * have filled mHashMap before it is launched.
 */
package com.norsaza.luckmomdoctor.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;

public class UpdateShowActivity extends Activity
{
   /**
    * getNetworkType returns this value for Wi-Fi and 0 for anything else, including no network.
    */
   private static final int NETTYPE_WIFI = 0x01;
   private CheckBox mChkUpdateId;
 
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      
      setContentView(R.layout.ly_update_dialog);   
      initView();
   }
   
   private void initView()
   {
      //读取网络服务器上软件版本信息以及更新的内容
      String head = getString(R.string.ly_new_version) + (String)UpdateManager.mHashMap.get("versionName") + "\n" + getString(R.string.ly_target_size) + (String)UpdateManager.mHashMap.get("size");
      // This warning is added only on the non-Wi-Fi path.
      String mid = getString(R.string.ly_no_wifi);
      // The content is trimmed, then padded with two line breaks on each side to set it apart from
      // the header.
      String content = "\n\n" + UpdateManager.mHashMap.get("content").trim() + "\n\n";
      TextView txt = (TextView)findViewById(R.id.ly_update_content);
      
      //如果不是WIFI环境则提示信息不同
      if(getNetworkType() == NETTYPE_WIFI)
      {
         txt.setText(head + content);
      }
      else
      {
         String info = head + mid + content;
         // The spans cover consecutive ranges. For example, with head 20 chars, mid 10 and info
         // 50, they are [0,20) and [30,50) in the normal style and [20,30) in the warning style.
         SpannableStringBuilder style = new SpannableStringBuilder(info);
         //设置第一个字符串的字体样式
         style.setSpan(new TextAppearanceSpan(this, R.style.ly_update_dialog_wifi), 0, head.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
         //设置第二个字符串的字体样式
         style.setSpan(new TextAppearanceSpan(this, R.style.ly_update_dialog_no_wifi), head.length(), head.length() + mid.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
         //设置第三个字符串的字体样式
         style.setSpan(new TextAppearanceSpan(this, R.style.ly_update_dialog_wifi), head.length() + mid.length(), info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
         // SPANNABLE is required for the TextView to keep the styles set above.
         txt.setText(style, TextView.BufferType.SPANNABLE);
      }
      
      //不再提示选项
      mChkUpdateId = (CheckBox)findViewById(R.id.ly_update_id_check);
      
      //确定
      Button ok = (Button)findViewById(R.id.ly_update_id_ok);
      // Accept: optionally remember the skip, start the download screen, then close this dialog.
      ok.setOnClickListener(new View.OnClickListener(){

         public void onClick(View v)
         {
            //保存不提醒选项
            if(mChkUpdateId.isChecked())
            {
               UpdateManager.sharedSave(); //保存最新的更新版本号，之后更新就不会提示了               
            }
            
            //调用更新下载
            Intent intent = new Intent(UpdateManager.mContext, UpdateDownActivity.class);
            // Started from UpdateManager's stored context rather than from this activity.
            UpdateManager.mContext.startActivity(intent);
            //结束当前的Activity
            UpdateShowActivity.this.finish();
         }
         
      });
      
      //取消
      Button cancel = (Button)findViewById(R.id.ly_update_id_cancel);
      // Cancel works like accept, but without starting the download.
      cancel.setOnClickListener(new View.OnClickListener(){

         public void onClick(View v)
         {
            //保存不提醒选项
            if(mChkUpdateId.isChecked())
            {
               UpdateManager.sharedSave(); //保存最新的更新版本号，之后更新就不会提示了               
            }
            
            //结束当前的Activity
            UpdateShowActivity.this.finish();
         }
         
      });
   }
   
   //获得网络状态类型
   private int getNetworkType()
   {
      int netType = 0;
      //网路状态类型
      ConnectivityManager connManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
      // This is null when no network is active, which the check below treats as non-Wi-Fi.
      NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

      if(networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
      {
         //WIFI
         netType = NETTYPE_WIFI;
      }
      
      return netType;
   }

}
