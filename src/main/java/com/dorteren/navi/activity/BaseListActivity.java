package com.dorteren.navi.activity;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.Navi.R;
import com.dorteren.navi.utils.UIUtil;

/**
 * 实现将String数组以列表的形式显示
 */
public abstract class BaseListActivity extends BaseActivity {

	protected String[] m_asResult;

	protected int m_iLayout;

	protected ListView m_lvList;

	/**
	 * Subclasses must set m_asResult, m_iLayout and m_lvList before calling. A null or empty
	 * result shows a toast, finishes the activity and returns true.
	 */
	protected boolean init240() {  
		if (null == m_asResult || m_asResult.length <= 0) {
			UIUtil.showToast(this, getResources().getString(R.string.errorCode9));
			finish();
			return true;
		}
		// Calls BaseActivity.init directly, so a subclass's init override is not reentered; this
		// only makes sure CjtFactory is set up.
		super.init(-1);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, m_iLayout,
				m_asResult);
		m_lvList.setAdapter(adapter);
		m_lvList.setTextFilterEnabled(true);
		final Resources res = getResources();
		if (null == m_asResult || m_asResult.length <= 0) {
			UIUtil.showDialog(this, res.getString(R.string.dialogTitle), res
					.getString(R.string.errorCode17), R.drawable.icon, true,
					false, false, R.string.dialogCfmBtn, 0, 0,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							BaseListActivity.this.finish();
						}
					}, null, null);
			return false;
		}

		if (null == m_lvList) {
			UIUtil.showDialog(this, res.getString(R.string.dialogTitle), res
					.getString(R.string.errorCode5), R.drawable.icon, true,
					false, false, R.string.dialogCfmBtn, 0, 0,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							BaseListActivity.this.finish();
						}
					}, null, null);
			return false;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Detaches the adapter so the list no longer holds the result array after destroy.
		if (null != m_lvList) {
			m_lvList.setAdapter(null);
		}
	}

	/**
	 * 列表中某个条目的长按监听
	 */
	protected class ItemLongClickListener implements
			AdapterView.OnItemLongClickListener {
		protected Resources res = null;

		protected String[] asItem = null;

		protected DialogInterface.OnClickListener listener = null;

		/**
		 * Hook that runs before the options dialog is shown; subclasses fill asItem and listener
		 * here for the chosen position.
		 */
		public void internsectAction(AdapterView<?> parent, View view,
				int position, long id) {

		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			res = BaseListActivity.this.getResources();

			String title = res.getString(R.string.opTitle);

			internsectAction(parent, view, position, id);

			UIUtil.showListDialog(BaseListActivity.this, title, asItem, listener);

			// Returning true consumes the long click, so no ordinary click follows it.
			return true;
		}
	}

	protected class ItemClickListener implements AdapterView.OnItemClickListener {
		protected Resources res = null;

		protected String[] asItem = null;

		protected DialogInterface.OnClickListener listener = null;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			res = BaseListActivity.this.getResources();

			String title = res.getString(R.string.opTitle);

			// Calls this listener's own internsectAction, not the long-click one. Override it to
			// fill asItem and listener before the dialog opens.
			internsectAction(parent, view, position, id);

			UIUtil.showListDialog(BaseListActivity.this, title, asItem, listener);
		}

		public void internsectAction(AdapterView<?> parent, View view,
				int position, long id) {

		}
	}

	/**
	 * 
	 * 自定义View变化时 的 管理类
	 * 
	 * 
	 */
	protected final class SwapViews implements Runnable {
		/**
		 * Moves focus back to the list; m_lvList must already be set.
		 */
		public void run() {
			m_lvList.requestFocus();
		}
	}

	protected class DisplayNextView implements Animation.AnimationListener {

		public void onAnimationEnd(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	}
}
