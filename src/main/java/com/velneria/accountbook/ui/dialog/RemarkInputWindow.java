/*
 * Remark editor shown either as a full-screen dialog or as a transparent popup, chosen once when
 * it is built. Both forms host the same inflated layout: an edit box, a confirm button, a
 * tap-to-close area on top and a horizontal list of suggested remarks that append to the text.
 * However the window closes, the dismiss listener hands the edit box's current text to the
 * callback from setAction. Callers build it through Companion, may then set remarks, preset text
 * and the action, and call show(activity).
 */
package com.velneria.accountbook.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.KeyboardUtils;
import com.velneria.accountbook.adapter.RemarkAdapter;
import com.velneria.accountbook.backup.AppPrefs;
import com.velneria.chaojiwudi.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.List;

@SuppressWarnings("deprecation")
public final class RemarkInputWindow {

    /**
     * Shared factory whose create builds windows with an explicit mode.
     */
    public static final Factory Companion = new Factory(null);
    /**
     * Decides which host is built; the other of fullscreenDialog and popupWindow stays null, so
     * dismiss and show test both.
     */
    private final boolean fullScreen;
    private final Context context;
    /**
     * Receives the final text on dismiss; while it is null, closing the window reports nothing.
     */
    private Function1<? super String, Unit> action;
    private final RemarkAdapter remarkAdapter;
    private TransparentPopupWindow popupWindow;
    private FullscreenRemarkDialog fullscreenDialog;
    private EditText remarkEdit;

    private RemarkInputWindow(Context context, boolean fullScreen) {
        this.context = context;
        this.fullScreen = fullScreen;
        this.remarkAdapter = new RemarkAdapter();

        View view = LayoutInflater.from(this.context).inflate(R.layout.pop_write_remark, null);
        View topView = view.findViewById(R.id.top_view);
        View confirmView = view.findViewById(R.id.remark_confirm);

        RecyclerView recyclerView = view.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(remarkAdapter);
        remarkAdapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {
            @Override public final void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter<Object, com.chad.library.adapter.base.BaseViewHolder> adapter, View itemView, int position) {
                // This listener is set before remarkEdit is looked up below, hence the null test;
                // taps can only arrive after construction.
                if (remarkEdit != null) {
                    EditText target = remarkEdit;
                    EditText source = remarkEdit;

                    // Appends without a separator, so the text "lunch" plus a tapped "taxi"
                    // becomes "lunchtaxi".
                    target.setText(source.getText().append((CharSequence) remarkAdapter.getItem(position)));
                    target = remarkEdit;
                    source = remarkEdit;

                    // Moves the cursor to the end so typing continues after the inserted remark.
                    target.setSelection(source.getText().length());
                }
            }
        });

        remarkEdit = view.findViewById(R.id.remark_edt);
        // Tapping the top area or the confirm button only closes the window; the text is delivered
        // by the dismiss listeners below.
        final android.view.View.OnClickListener dismissClick = new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
                dismiss();
            }
        };

        topView.setOnClickListener(dismissClick);
        confirmView.setOnClickListener(dismissClick);
        if (this.fullScreen) {
            this.fullscreenDialog = new FullscreenRemarkDialog(this.context);
            Dialog dialog = this.fullscreenDialog;
            if (dialog != null) {
                dialog.setContentView(view);
            }

            dialog = this.fullscreenDialog;
            if (dialog != null) {
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override public final void onDismiss(DialogInterface dialogInterface) {
                        // Reads the text at dismiss time, so edits made up to closing are
                        // included; a missing field or missing text gives an empty string.
                        Function1 callback = action;
                        if (callback != null) {
                            EditText edit = remarkEdit;
                            CharSequence text;
                            if (edit != null) {
                                Editable editable = edit.getText();
                                text = editable != null ? editable : (CharSequence) "";
                            } else {
                                text = (CharSequence) "";
                            }

                            callback.invoke(text.toString());
                        }
                    }
                });
            }
        } else {
            this.popupWindow = new TransparentPopupWindow(this.context);
            PopupWindow popup = this.popupWindow;
            if (popup != null) {
                popup.setContentView(view);
            }

            popup = this.popupWindow;
            if (popup != null) {
                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override public final void onDismiss() {
                        // Same delivery as in the dialog path, here for the popup host.
                        Function1 callback = action;
                        if (callback != null) {
                            EditText edit = remarkEdit;
                            CharSequence text;
                            if (edit != null) {
                                Editable editable = edit.getText();
                                text = editable != null ? editable : (CharSequence) "";
                            } else {
                                text = (CharSequence) "";
                            }

                            callback.invoke(text.toString());
                        }
                    }
                });
            }
        }

    }

    /**
     * Public entry used by Factory; the marker argument is ignored.
     */
    public RemarkInputWindow(Context context, boolean fullScreen, DefaultConstructorMarker marker) {
        this(context, fullScreen);
    }

    public final RemarkInputWindow setAction(Function1<? super String, Unit> action) {
        this.action = action;
        return this;
    }

    public final RemarkInputWindow setRemarks(List<String> remarks) {
        RemarkAdapter adapter = remarkAdapter;
        // A null or empty list shows two placeholder hints instead; they sit in the list like real
        // remarks, so tapping one appends it too.
        List data = remarks != null && !remarks.isEmpty() ? (List) remarks : (List) kotlin.collections.CollectionsKt.listOf(new String[] {"常用的备注会显示在这里", "点击可以快速输入"});
        adapter.setNewData(data);
        return this;
    }

    /**
     * Closes whichever host exists and skips the null one.
     */
    public final void dismiss() {
        Dialog dialog = this.fullscreenDialog;
        if (dialog != null) {
            dialog.dismiss();
        }

        PopupWindow popup = this.popupWindow;
        if (popup != null) {
            popup.dismiss();
        }

    }

    /**
     * The activity supplies the content root that anchors the popup at the bottom; the dialog form
     * ignores it. Focus and the keyboard are requested after the host is shown.
     */
    public final void show(Activity activity) {
        if (this.fullScreen) {
            if (fullscreenDialog != null) {
                fullscreenDialog.show();
            }
        } else if (this.popupWindow != null) {
            if (popupWindow != null) {
                View content = activity.findViewById(android.R.id.content);
                popupWindow.showAtLocation(content, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        }

        if (remarkEdit != null) {
            remarkEdit.setFocusable(true);
            remarkEdit.requestFocus();
            remarkEdit.setFocusableInTouchMode(true);
            KeyboardUtils.showKeyboard(remarkEdit);
        }

    }

    /**
     * Replaces the whole text, then puts the cursor at its end; with no field it does nothing.
     */
    public final void setRemarkText(String text) {
        EditText edit = this.remarkEdit;
        if (edit != null) {
            edit.setText((CharSequence)text);
        }

        edit = this.remarkEdit;
        if (edit != null) {
            edit.setSelection(edit.getText().length());
        }

    }

    public static final class Factory {
        public final RemarkInputWindow create(Context context, boolean fullscreen) {
            return new RemarkInputWindow(context, fullscreen, (DefaultConstructorMarker)null);
        }

        // When bit 2 of mask is set, fullscreen comes from the stored preference.
        public static RemarkInputWindow createDefault$default(Factory factory, Context context, boolean fullscreen, int mask, Object marker) {
            // Mask 2 means the caller left out fullscreen: createDefault$default(f, ctx, false, 2,
            // null) takes the stored compat-dialog setting, while mask 0 keeps false.
            if ((mask & 2) != 0) {
                fullscreen = AppPrefs.isCompatRemarkDialog();
            }

            return factory.create(context, fullscreen);
        }

        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }
    }
}
