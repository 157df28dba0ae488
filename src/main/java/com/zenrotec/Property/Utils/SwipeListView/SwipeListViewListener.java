package com.zenrotec.Property.Utils.SwipeListView;

/**
 * Callbacks a swipe-enabled list reports to its host: rows opening and closing, finger moves,
 * clicks on the front or back view, reaching either end, dismissal, and choice-mode changes.
 * Positions are item positions in the list. onChangeSwipeMode is the only method with a return
 * value, and that value is the swipe mode to apply.
 */
public interface SwipeListViewListener {

	/**
	 * 在列表项开展时候被重写
	 * 
	 * @param position 当前item position
	 */
	void onOpened(int position, boolean toRight);

	/**
	 * 关闭列表项时候重写
	 * 
	 * @param position 当前item position
	 * @param fromRight 该项是否从右边缩回
	 */
	void onClosed(int position, boolean fromRight);

	/**
	 * 列表发生变化时被调用
	 */
	void onListChanged();

	/**
	 * 当用户移动列表项时被重写
	 * 
	 * @param position 当前item position
	 * @param x 当前前台幻灯片的X轴
	 */
	void onMove(int position, float x);

	/**
	 * 列表项将要被打开
	 * 
	 * @param position
	 * @param action 所执行的滑动动作
	 * @param right
	 */
	void onStartOpen(int position, int action, boolean right);

	/**
	 * 当项目将要关闭被开启后的重写
	 * 
	 * @param position
	 * @param fromRight
	 */
	void onStartClose(int position, boolean fromRight);

	/**
	 * 单击前视图时被重写
	 * 
	 * @param position
	 */
	void onClickFrontView(int position);

	/**
	 * 点击返回视图时覆盖
	 * 
	 * @param position
	 */
	void onClickBackView(int position);

	/**
	 * Called when user is at last item of the list.
	 */
	void onLastListItem();
	
	/**
	 * Called when user is at first item of the list.
	 */
	void onFirstListItem();

	/**
	 * 列表项被移除时调用
	 * 
	 * @param reverseSortedPositions
	 */
	void onDismiss(int[] reverseSortedPositions);

	/**
	 * 开始与所选列表继续，这允许你暂时禁用Swype活动
	 */
	void onChoiceStarted();

	/**
	 * 所选列表模式改变之后所选列表的调用时将被结束 you may reactivate Swype activity again
	 */
	void onChoiceEnded();

	/**
	 * 当列表项已选择或如果被重写取消选择
	 * 
	 * @param position
	 * @param selected
	 */
	void onChoiceChanged(int position, boolean selected);

	/**
	 * Called when swipe mode is changing.
	 * 
	 * You should return a mode to set.
	 *
	 * @param swipeMode
	 *            current mode
	 *
	 * @return the swipe mode to use
	 */
	int onChangeSwipeMode(int swipeMode);
}
