/*
 * Base activity that sets the window title from a resource id given by the subclass constructor.
 * It opens MenuActivity whenever the home action item is pressed or a menu list entry is selected.
 */
package kr.co.branetor.tvut;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import kr.co.branetor.tvut.fragment.MenuFragment;

/**
 * 기본 Activity 클래스
 *
 */
public class BasicActivity extends FragmentActivity implements MenuFragment.OnMenuSelectedListener{
	private int mTitleRes;
	protected Fragment menuFrag;
	protected ListFragment bookmarkFrag;

	/**
	 * Subclasses pass the title resource here; it is applied only later, in onCreate.
	 */
	public BasicActivity(int titleRes) {
		mTitleRes = titleRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitleRes);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				toggle();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onMenuListSelected(int position) {
		toggle();
	}
	public void toggle(){
		Intent intent = new Intent(BasicActivity.this, MenuActivity.class);
		// REORDER_TO_FRONT brings an existing MenuActivity forward instead of stacking a new one;
		// the transition slides the menu in from the right while this screen fades.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
	}
}
