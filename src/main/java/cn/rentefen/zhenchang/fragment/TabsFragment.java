/*
 * Drives the bottom tab bar: its four tab layouts switch the host activity's fragment_container
 * between MusicFragment, AlbumFragment, ActorFragment and MyFragment. Each tab fragment is created
 * on first selection and kept in a field, so later selections reuse the same instance. The
 * fragment registers itself as the activity's tabs field and shows the first tab as soon as its
 * view is built. setRetainInstance keeps this instance, and the cached tab fragments with it,
 * across activity recreation.
 */
package cn.rentefen.zhenchang.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.activity.MainActivity;

public class TabsFragment extends Fragment 
implements View.OnClickListener {
	
	public View layout_tab_0;
	public View layout_tab_1;
	public View layout_tab_2;
	public View layout_tab_3;
	
	ImageView image_tab_0;
	ImageView image_tab_1;
	ImageView image_tab_2;
	ImageView image_tab_3;
	
	MainActivity mActivity = null;
	
	/**
	 * Holds one cached instance per tab, each created lazily in OnTabSelected.
	 */
	MusicFragment musicFragment;
	MyFragment myFragment;
	ActorFragment actorFragment;
	AlbumFragment albumFragment;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	mActivity = (MainActivity) getActivity();
    	View mainView = inflater.inflate(R.layout.a00_main_toolbar, container, false);
    	init(mainView);
    	
        // Opens the private "userInfo" preferences; shared and editor are declared lower in the
        // class.
        shared = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    	editor = shared.edit();
    	return mainView;
    }
   
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onActivityCreated(Bundle paramBundle) {
		super.onActivityCreated(paramBundle);
		// A retained instance is not destroyed when the activity is recreated, but onCreateView
		// runs again. That run refreshes mActivity and re-registers this toolbar with the new
		// activity.
		this.setRetainInstance(true);
	}
	
    void init(View mainView)
    {
    	layout_tab_0 = mainView.findViewById(R.id.layout_tab_0);
    	layout_tab_1 = mainView.findViewById(R.id.layout_tab_1);
    	layout_tab_2 = mainView.findViewById(R.id.layout_tab_2);
    	layout_tab_3 = mainView.findViewById(R.id.layout_tab_3);
    	
    	image_tab_0 = (ImageView) mainView.findViewById(R.id.image_tab_0);
    	image_tab_1 = (ImageView) mainView.findViewById(R.id.image_tab_1);
    	image_tab_2 = (ImageView) mainView.findViewById(R.id.image_tab_2);
    	image_tab_3 = (ImageView) mainView.findViewById(R.id.image_tab_3);
    	
    	layout_tab_0.setOnClickListener(this);
    	layout_tab_1.setOnClickListener(this);
    	layout_tab_2.setOnClickListener(this);
    	layout_tab_3.setOnClickListener(this);
    	
    	// Lets the activity reach this toolbar through its tabs field.
    	mActivity.tabs = this;
    	
    	// Shows the first tab at start. This call must come after the four icons are looked up,
    	// because it resets them.
    	OnTabSelected("tab_one");
    }
    
    /**
     * Resets all four icons, then highlights only the selected one. replace() removes the previous
     * tab's view, so a reselected fragment instance runs onCreateView again and re-checks its
     * cache. The tab already shown is left as it is. An unknown id leaves every icon deselected and
     * the container unchanged.
     */
    void OnTabSelected(String tabId){
    	FragmentManager localFragmentManager = mActivity.getSupportFragmentManager();
    	if (localFragmentManager != null) 
    	{
    		// The tab already shown stays as it is: replacing a fragment with itself would remove it.
    		Fragment shown = localFragmentManager.findFragmentById(R.id.fragment_container);
    		if (shown != null && tabId.equals(shown.getTag())) return;
    		deselectAll();
    		
    		// == compares references, so tabId must be one of the four literal ids used in this
    		// class. Any other string matches no branch.
    		if (tabId == "tab_one"){    			
    			if (musicFragment == null) {
    				musicFragment = new MusicFragment(); 
    			}
    			// The tag given to replace is what the getTag check above compares against on the
    			// next call.
    			FragmentTransaction localFragmentTransaction = localFragmentManager.beginTransaction();
			    localFragmentTransaction.replace(R.id.fragment_container, musicFragment, "tab_one");
			    localFragmentTransaction.commit();			    
    			image_tab_0.setImageResource(R.drawable.footer_home_0_sel);
    		}
    		else if (tabId == "tab_two"){    			
    			if (albumFragment == null) {
    				albumFragment = new AlbumFragment(); 
    			}
    			FragmentTransaction localFragmentTransaction = localFragmentManager.beginTransaction();
			    localFragmentTransaction.replace(R.id.fragment_container, albumFragment, "tab_two");
			    localFragmentTransaction.commit();			    
    			image_tab_1.setImageResource(R.drawable.footer_home_1_sel);
    		}
    		else if (tabId == "tab_three"){    			
    			if (actorFragment == null) {
    				actorFragment = new ActorFragment(); 
    			}
    			FragmentTransaction localFragmentTransaction = localFragmentManager.beginTransaction();
			    localFragmentTransaction.replace(R.id.fragment_container, actorFragment, "tab_three");
			    localFragmentTransaction.commit();			    
    			image_tab_2.setImageResource(R.drawable.footer_home_2_sel);
    		}
    		else if (tabId == "tab_four"){    			
    			if (myFragment == null) {
    				myFragment = new MyFragment(); 
    			}
    			FragmentTransaction localFragmentTransaction = localFragmentManager.beginTransaction();
			    localFragmentTransaction.replace(R.id.fragment_container, myFragment, "tab_four");
			    localFragmentTransaction.commit();			    
    			image_tab_3.setImageResource(R.drawable.footer_home_3_sel);
    		}
		}
    }
                               
    private void deselectAll()
    {
    	image_tab_0.setImageResource(R.drawable.footer_home_0);
    	image_tab_1.setImageResource(R.drawable.footer_home_1);
    	image_tab_2.setImageResource(R.drawable.footer_home_2);
    	image_tab_3.setImageResource(R.drawable.footer_home_3);
    }
    
    private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
    
	@Override
    public void onResume() {
        super.onResume(); 
        
	}
	
	@Override
	public void onClick(View v)
	{
		// Holds the activity's monitor while switching, so other code synchronizing on the same
		// activity cannot run in between.
		synchronized (mActivity) {
			switch (v.getId()) {
			// Each layout maps to one fixed id, in order: layout_tab_0 to "tab_one" through
			// layout_tab_3 to "tab_four".
			case R.id.layout_tab_0:
			
				OnTabSelected("tab_one");
				
				break;
			case R.id.layout_tab_1:
				
				OnTabSelected("tab_two");
	
				break;
			
			case R.id.layout_tab_2:
				
				OnTabSelected("tab_three");
	
				break;
			
			case R.id.layout_tab_3:
				
				OnTabSelected("tab_four");
	
				break;
			
			default:
				break;
			}
		}
	}
}
