/*
 * Checks a server-hosted version descriptor in the background and, back on the UI thread, opens
 * UpdateShowActivity when the installed version qualifies. checkUpdate starts a VersionTask, whose
 * doInBackground downloads the XML and parses it into the static mHashMap. onPostExecute then
 * compares the server's versionCode and minVersion with the installed version code and with the
 * code saved in SharedPreferences. The static mHashMap and mContext are shared with
 * UpdateShowActivity, which reads them after it opens. The static sharedSave stores the server
 * versionCode so that the same version is not offered again.
 */
package com.norsaza.luckmomdoctor.update;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class UpdateManager
{
   /**
    * Name of the private SharedPreferences file that holds the skipped versionCode.
    */
   public static final String sharedName = "soft_update";
   public static final String versionName = "upgrade/doc_version.xml";
   
   // 服务器上的版本信息
   public static HashMap<String, String> mHashMap;
      
   //版本更新
   public static Context mContext;
   //存储的更新版本号
   private int saveVersionCode = 0;
   
   /**
    * Assigns the static mContext, so the most recently constructed instance decides the context
    * used by sharedSave, by this check and by UpdateShowActivity.
    */
   public UpdateManager(Context context)
   {
      this.mContext = context;
   }
   
   /**
    * 检查版本更新
    */
   public void checkUpdate()
   {
      VersionTask mTask = new VersionTask(mContext);
      mTask.execute();
   }
   
   /**
    * 获得当前安装的软件版本号
    */
   private int getVersionCode(Context context)
   {
      // Stays 0 when the package lookup fails.
      int versionCode = 0;
      try
      {
         //获得软件版本号
         PackageManager packageManager = context.getPackageManager();
         String pkgName = mContext.getPackageName();
         PackageInfo pkgInfo = packageManager.getPackageInfo(pkgName, 0);
         versionCode = pkgInfo.versionCode;
      }
      catch (PackageManager.NameNotFoundException e)
      {
         e.printStackTrace();
      }
      
      return versionCode;
   }

   //保存最新的更新版本号，之后更新就不会提示了
   public static void sharedSave()
   {
      // Writes under the key "versionCode", the same key that sharedRead reads back.
      SharedPreferences mySharedPreferences = mContext.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = mySharedPreferences.edit();
      // With no parsed server data, the commit below writes nothing new.
      if(mHashMap != null)
      {
         editor.putString("versionCode", mHashMap.get("versionCode"));
      }
      editor.commit();
   }
   //获得共享中的值
   private void sharedRead()
   {
      SharedPreferences mySharedPreferences = mContext.getSharedPreferences(sharedName, Context.MODE_PRIVATE);   
      // Defaults to "0" when nothing was saved. parseInt throws on a non-numeric stored value.
      String vCode = mySharedPreferences.getString("versionCode", "0");
      saveVersionCode = Integer.parseInt(vCode);
   }   
   
   /**
    * The background result is 1 when the XML was fetched and parsed, and 0 on any failure.
    */
   class VersionTask extends  AsyncTask<String, Integer, Integer> {
      private Context context;
      
      public VersionTask(Context context){
        this.context = context;
      }

      //在doInBackground 执行之前调用 
      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        
      }

      //读取成功返回1，失败返回0
      @Override
      protected Integer doInBackground(String... params) {
        return readXml();
      }

      //这里的Integer参数对应AsyncTask中的第二个参数 
      @Override
      protected void onProgressUpdate(Integer... values) { 
      } 

      //在doInBackground 执行完成后，onPostExecute 方法将被UI 线程调用 
      //后台的计算结果将通过该方法传递到UI 线程 
      //该方法参数对应AsyncTask 的第三个参数 
      @Override 
      protected void onPostExecute(Integer result) {
      
        // Only result 1 proceeds to the version comparison; 0 silently ends the check.
        switch(result) 
        {
           // Example: installed 5, server versionCode 7, minVersion 3, saved 0. Since 0 != 7, 5 <
           // 7 and 5 >= 3, the dialog opens. After the user skips, saved becomes 7 and no prompt
           // appears until the server reports 8. An installed 2 is below minVersion 3, so it is
           // never prompted.
           case 1:
              //读取存储的更新版本号
              sharedRead();
              //服务器版本号
              int serviceCode = Integer.parseInt(mHashMap.get("versionCode"));
              //需要提示更新的最小版本号
              int serviceMinCode = Integer.parseInt(mHashMap.get("minVersion"));
              System.out.println("serviceCode===" + serviceCode + "," + serviceMinCode + "," + saveVersionCode + "," + getVersionCode(mContext));
              // 版本判断比较,判断当前版本号是否与上次提交的版本号一样时，和是否低于当前服务器版本号时，更新提示
              if (saveVersionCode != serviceCode && getVersionCode(mContext) < serviceCode && getVersionCode(mContext) >= serviceMinCode)
              {
                 Intent intent = new Intent(mContext, UpdateShowActivity.class);
                 mContext.startActivity(intent);
              }
           break;
           
           default:
              break;
        }
        
        super.onPostExecute(result); 
      }
        
      //读取版本号
      private Integer readXml() {
         try
         {
            // The descriptor is fetched from a fixed address and the body is handed straight to
            // ParseXmlService.
            URL url = new URL("http://update.example/upgrade/doc_version.xml");
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            // Both the connect and read timeouts are 60 seconds (1000 * 60 ms).
            conn.setConnectTimeout(1000 * 60);
            conn.setReadTimeout(1000 * 60);
            InputStream is = conn.getInputStream();
            ParseXmlService service = new ParseXmlService();
            try
            {
               // mHashMap is replaced only when parsing succeeds. A parse failure returns 0, and
               // the finally block still closes the stream and disconnects first.
               mHashMap = service.parseXml(is);
            }
            catch (Exception e)
            {
               e.printStackTrace();
               //解析文件出错，直接返回默认0值
               return 0;
            }
            finally
            {
               try
               {
                  is.close();
               }
               catch (IOException e)
               {
                  e.printStackTrace();
               }
               conn.disconnect();
            }
         }
         catch (MalformedURLException e1)
         {
            e1.printStackTrace();
            return 0;
         }
         catch (IOException e)
         {
            // Covers failures while opening the connection or getting its input stream.
            e.printStackTrace();
            //读取文件出错，返回默认的值0
            return 0;
         }
         
         // Reached only after a successful parse, so mHashMap is set whenever the result is 1.
         return 1;
      }
    }
}
