/*
 * Builds AlertDialogs for the app's screens through one shared instance. Every method starts from
 * builder, which leaves the icon out when its id is 0, then adds a title, a message or a view, and
 * two or three buttons. The showXxx methods display the dialog at once. showInput and
 * showChangeCancel only create it, so the caller must call show() on the result. A negative button
 * with a null listener just closes the dialog when tapped. The three update dialogs turn off
 * cancelling, so only a button can close them.
 */
package com.pritero.android.ui.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.pritero.android.R;

/**
 * 对话框工具（单例）。showXxx 直接显示；返回 AlertDialog 的由调用者 show()。
 * icon 为 0 时不显示图标。
 */
public class DialogUtil {

	/**
	 * Created lazily by getINTERNAL and then kept for the life of the process. The class holds no
	 * other state, so the one instance only gives shared access.
	 */
	private static DialogUtil INTERNAL;

	private DialogUtil() {
	}

	/**
	 * synchronized, so two threads calling it at once cannot both see null and build two
	 * instances.
	 */
	public static synchronized DialogUtil getINTERNAL() {
		if (INTERNAL == null) {
			INTERNAL = new DialogUtil();
		}
		return INTERNAL;
	}

	/**
	 * Common start of every dialog. Callers pass 0 instead of a drawable id to get a dialog with
	 * no icon.
	 */
	private AlertDialog.Builder builder(Context ctx, int icon) {
		AlertDialog.Builder b = new AlertDialog.Builder(ctx);
		if (icon != 0) {
			b.setIcon(icon);
		}
		return b;
	}

	/**
	 * 是/否
	 */
	public void showYesNo(Context ctx, int icon, int title, int message, DialogInterface.OnClickListener yes) {
		// The captions are fixed text rather than string resources. When yes runs, its which
		// argument is DialogInterface.BUTTON_POSITIVE.
		builder(ctx, icon).setTitle(title).setMessage(message)
				.setPositiveButton("是", yes)
				.setNegativeButton("否", null)
				.show();
	}

	/**
	 * 确定/取消
	 */
	public void showOkCancel(Context ctx, int icon, int title, int message, DialogInterface.OnClickListener ok) {
		// Same shape as showYesNo, but both captions come from string resources.
		builder(ctx, icon).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.Dialog_Button_Ok, ok)
				.setNegativeButton(R.string.Dialog_Button_Cancel, null)
				.show();
	}

	/**
	 * 两个按钮，文字和动作由调用者给出
	 */
	public void showTowButton(Context ctx, String title, String message, String btn1,
			DialogInterface.OnClickListener l1, String btn2, DialogInterface.OnClickListener l2) {
		// Title and message are plain strings here, not resource ids, and the icon is always left
		// out. btn1 becomes the positive button and btn2 the negative one, each with its own
		// listener.
		builder(ctx, 0).setTitle(title).setMessage(message)
				.setPositiveButton(btn1, l1)
				.setNegativeButton(btn2, l2)
				.show();
	}

	/**
	 * 单选：点选项调用 onChoice（which 为选项下标），确定调用 ok
	 */
	public void showSingleChoice(Context ctx, int title, String[] items, int checked,
			DialogInterface.OnClickListener onChoice, DialogInterface.OnClickListener ok) {
		// checked is the row selected when the dialog opens. Tapping a row does not close the
		// dialog, so the caller should keep the last which from onChoice and read it in ok. In ok,
		// which is the button id, not the row.
		builder(ctx, 0).setTitle(title)
				.setSingleChoiceItems(items, checked, onChoice)
				.setPositiveButton(R.string.Dialog_Button_Ok, ok)
				.setNegativeButton(R.string.Dialog_Button_Cancel, null)
				.show();
	}

	/**
	 * 输入框（由调用者 show）
	 */
	public AlertDialog showInput(Context ctx, EditText edit, int title, DialogInterface.OnClickListener ok) {
		// Built with create() rather than show(), so nothing appears until the caller shows it.
		// The EditText becomes the dialog's whole content, so it must not already have a parent
		// view.
		return builder(ctx, 0).setTitle(title).setView(edit)
				.setPositiveButton(R.string.Dialog_Button_Ok, ok)
				.setNegativeButton(R.string.Dialog_Button_Cancel, null)
				.create();
	}

	/**
	 * 确认按钮文字为 okText，另一个为取消（由调用者 show）
	 */
	public AlertDialog showChangeCancel(Context ctx, int title, String message,
			DialogInterface.OnClickListener ok, int okText) {
		// okText is a string resource id for the positive caption. Here the title is a resource id
		// while the message is a String.
		return builder(ctx, 0).setTitle(title).setMessage(message)
				.setPositiveButton(okText, ok)
				.setNegativeButton(R.string.Dialog_Button_Cancel, null)
				.create();
	}

	/**
	 * 启动时的错误提示：取消/继续
	 */
	public void showUpdateCancelError(Context ctx, int icon, String title, String message,
			DialogInterface.OnClickListener cancel, DialogInterface.OnClickListener goOn) {
		// With setCancelable(false), neither the back key nor a touch outside closes the dialog.
		// The user must tap a button, so either cancel or goOn always runs.
		builder(ctx, icon).setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton("继续", goOn)
				.setNegativeButton(R.string.Dialog_Button_Cancel, cancel)
				.show();
	}

	/**
	 * 强制升级：现在升级/退出
	 */
	public void showUpdateCancel(Context ctx, int icon, String title, String message,
			DialogInterface.OnClickListener update, DialogInterface.OnClickListener exit) {
		// Also not cancelable, so the dialog ends only through update or exit.
		builder(ctx, icon).setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton("现在升级", update)
				.setNegativeButton("退出", exit)
				.show();
	}

	/**
	 * 可选升级：现在升级/稍后提示/跳过这个版本
	 */
	public void showUpdateCancelOrNot(Context ctx, int icon, String title, String message,
			DialogInterface.OnClickListener update, DialogInterface.OnClickListener later,
			DialogInterface.OnClickListener skip) {
		// Three buttons, with the neutral later button in the middle. With cancelling off, one of
		// the three listeners always runs.
		builder(ctx, icon).setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton("现在升级", update)
				.setNeutralButton("稍后提示", later)
				.setNegativeButton("跳过这个版本", skip)
				.show();
	}
}
