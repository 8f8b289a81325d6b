package bluestone.nexus.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Toast;

public class FrmSplash extends Activity {
	private final int SPLASH_DISPLAY_LENGHT = 3000; 
    private Activity thisActivity;
    
    
    @Override
    public void onCreate(Bundle icicle) {
      super.onCreate(icicle);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.frmsplash);
      
      
      try {
      Toast.makeText(getApplicationContext(),"   "  +this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName.trim(), Toast.LENGTH_SHORT).show();
      } catch (PackageManager.NameNotFoundException e) {
    	  e.printStackTrace();
      }
      
      /* New Handler to start the Menu-Activity 
       * and close this Splash-Screen after some seconds.*/
      new Handler().postDelayed(new Runnable(){
    	  @Override
    	  public void run() {
    		  // Back during the splash has left the app already.
    		  if (FrmSplash.this.isFinishing()) return;
    		  /* Create an Intent that will start the Menu-Activity. */
    		  Intent mainIntent = new Intent(FrmSplash.this,frmMain.class);
    		  FrmSplash.this.startActivity(mainIntent);
    		  FrmSplash.this.finish();
    	  }
      }, SPLASH_DISPLAY_LENGHT);
    }

}
