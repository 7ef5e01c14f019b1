/*
 * Shared base for importers that read a user-picked file into the app's AccountRepository. read
 * checks its inputs, the file extension and canHandle. It then runs the subclass's doImport and a
 * refresh of repository data inside one transaction, and posts four change events once the
 * transaction returns. createCategory and createPayAccount map imported names onto existing rows
 * by name. When no row matches, they insert a new one with a random palette color. Subclasses
 * supply the extension through the constructor and the messages shown for invalid or rejected
 * files.
 */
package com.velneria.accountbook.importer.cdb;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.velneria.accountbook.data.AccountRepository;
import com.velneria.accountbook.event.BalanceChangedEvent;
import com.velneria.accountbook.event.DataChangedEvent;
import com.velneria.accountbook.event.EventBusHelper;
import com.velneria.accountbook.event.RecordChangedEvent;
import com.velneria.accountbook.event.RecordDataChangedEvent;
import com.velneria.accountbook.model.DatabaseEntity.Category;
import com.velneria.accountbook.model.DatabaseEntity.PayAccount;
import com.velneria.accountbook.util.ColorPalette;
import com.velneria.accountbook.util.IdGenerator;
import com.velneria.accountbook.util.UriPathResolver;
import com.velneria.accountbook.backup.AppPrefs;
import com.velneria.accountbook.transfer.ImportReader;
import com.velneria.chaojiwudi.R;

import app.util.AppInfo;

import kotlin.text.StringsKt;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.Callable;

public abstract class BaseImporter implements ImportReader {
    private String fileExtension;

    public BaseImporter(String fileExtension) {
        // A null or empty extension becomes an empty string, which matchesExtension treats as
        // accepting every file. Any other extension is lowercased with the default locale.
        this.fileExtension = TextUtils.isEmpty(fileExtension) ? "" : fileExtension.toLowerCase(Locale.getDefault());
    }

    /**
     * @param categoryNameFromDb 优先用 db里的分类名称去查找是否已有相同分类
     */
    protected final Category createCategory(String subCategoryNameFromDb, String categoryNameFromDb, String remark, String from) {
        // Lookup order is categoryNameFromDb, then subCategoryNameFromDb, then the localized other
        // name. An existing match is returned unchanged, so remark and from are applied only to
        // categories created here.
        Category category;
        boolean isNewCategory;
        Context context = AppInfo.getApplication();
        int[] colorArr = ColorPalette.getColors(context);
        // Math.random() is below 1, so the index runs from 0 to length-1. With 12 colors, a draw
        // of 0.99 gives index 11. The color is drawn even when an existing category is returned,
        // and in that case it goes unused.
        int color = colorArr[(int) (Math.random() * colorArr.length)];

        // pick a random .png from the assets as the icon of a new category
        String categoryIcon;
        try {
            // The loop below has no limit on attempts. It ends only once a drawn name ends with .png,
            // so it needs at least one accepted name in the asset root.
            String[] iconArr = context.getAssets().list("");
            String iconFile = iconArr != null ? iconArr[(int) (Math.random() * iconArr.length)] : null;
            while (iconFile != null && !iconFile.endsWith(".png")) {
                iconFile = iconArr != null ? iconArr[(int) (Math.random() * iconArr.length)] : null;
            }
            categoryIcon = "file:///android_asset/" + iconFile;
        } catch (IOException e) {
            e.printStackTrace();
            // If listing the assets fails, the icon falls back to 0.png.
            categoryIcon = "file:///android_asset/0.png";
        }

        if(!TextUtils.isEmpty(categoryNameFromDb)) {
            category = AccountRepository.instance.get().findCategoryByName(categoryNameFromDb);
            isNewCategory = category == null;
            if (isNewCategory) {
                category = new Category();
                category.setCategoryName(categoryNameFromDb);
                category.setCategoryIcon(categoryIcon);
            }
        }else  if(!TextUtils.isEmpty(subCategoryNameFromDb)){
            category = AccountRepository.instance.get().findCategoryByName(subCategoryNameFromDb);
            isNewCategory = category == null;
            if (isNewCategory) {
                category = new Category();
                category.setCategoryName(subCategoryNameFromDb);
                category.setCategoryIcon(categoryIcon);
            }
        }else {
            category = AccountRepository.instance.get().findCategoryByName(context.getString(R.string.other));
            isNewCategory = category == null;
            if (isNewCategory) {
                category = new Category();
                category.setCategoryName(context.getString(R.string.other));
                // The other category gets a fixed icon instead of the random one.
                category.setCategoryIcon("file:///android_asset/other.png");
            }
        }


        if(isNewCategory) {
            category.setCategoryId(IdGenerator.generateId());
            category.setCategoryColor(color);
            category.setIsActivate(true);
            // One past the current maximum, so the new serial number is larger than every existing
            // one.
            category.setSerialNumber(AccountRepository.instance.get().getMaxCategorySerialNumber() + 1);
            category.setRemark(remark);
            category.setFrom(from);
            // Inserted at once, so a later call with the same name finds this row instead of
            // creating a second one.
            AccountRepository.instance.get().insertCategory(category);
        }


        return category;
    }
    /**
     * @param accountNameFromDb 优先用 db里的账户名字去查找是否已有相同账户
     */
    public final PayAccount createPayAccount(String accountNameFromDb, Integer accountTypeFromDB,String remark,String from) {
        // An empty name, 无账户 and the localized empty account name all map to the shared empty
        // account, which this method never inserts.
        PayAccount payAccount;
        if (TextUtils.isEmpty(accountNameFromDb) || "无账户".equals(accountNameFromDb)
                || AppInfo.getApplication().getString(R.string.empty_pay_account).equals(accountNameFromDb)) {
            payAccount = PayAccount.getEmptyPayAccount();
        } else {
            payAccount = AccountRepository.instance.get().findPayAccountByName(accountNameFromDb);
            boolean isNewPayAccount = payAccount == null;
            if (isNewPayAccount) {
                payAccount = new PayAccount();
                payAccount.setId(IdGenerator.generateId());
                payAccount.setName(accountNameFromDb);
                // without a type from the db, the type is guessed from the account name
                int type = 1;
                // An explicit type from the source overrides any guess from the name. Otherwise
                // the first matching test decides. 支付宝信用 gives 3 because the wallet test runs
                // first. 工商银行 gives 1 through 行. A name that matches no test, such as 现金, gives 0.
                if (accountTypeFromDB != null) {
                    type = accountTypeFromDB;
                } else if (accountNameFromDb.contains("微信") ||
                        accountNameFromDb.contains("支付宝") ||
                        accountNameFromDb.contains("qq钱包") ||
                        accountNameFromDb.contains("QQ钱包") ||
                        accountNameFromDb.contains("余额宝")) {
                    type = 3;
                } else if (accountNameFromDb.contains("信用")) {
                    // before the bank test: a bank's credit card names the bank too
                    type = 2;
                } else if (accountNameFromDb.contains("行")
                        || accountNameFromDb.contains("储蓄")
                        || StringsKt.contains(accountNameFromDb, "bank", true)
                        ) {
                    type = 1;
                } else if (isBorrowItem(accountNameFromDb)) {
                    type = 4;
                } else {
                    type = 0;
                }

                payAccount.setType(type);
                payAccount.setRemark(remark);
                payAccount.setFrom(from);

                int[] colorArr = ColorPalette.getColors(AppInfo.getApplication());
                // Same index rule as in createCategory: a random slot of the palette.
                int color = colorArr[(int) (java.lang.Math.random() * colorArr.length)];
                payAccount.setColor(color);



                // Inserted at once, so later rows with the same account name reuse this account.
                AccountRepository.instance.get().insertPayAccount(payAccount);
            }
        }
        return payAccount;
    }

    /**
     * True when the name contains 应收, 应付, 积分 or 京豆. It is only reached after the wallet, credit
     * and bank tests have all failed.
     */
    private boolean isBorrowItem(String classify) {
        return classify.contains("应收") || classify.contains("应付") ||
                classify.contains("积分") || classify.contains("京豆");
    }

    /**
     * Message that read returns when neither the file's name nor its path ends with the extension.
     */
    protected abstract String getInvalidFileMessage(Context context);

    /**
     * Reports bad input through the returned message instead of throwing. A null context or uri,
     * or a canHandle refusal, gives the fallback message. An extension mismatch gives the
     * invalid-file message. Only after these checks does the import run.
     */
    @Override
    public String read(final Context context, final Uri uri) throws IOException {
        if(context == null || uri == null){
            return getFallbackMessage(context);
        }
        if (!matchesExtension(context, uri)) {
            return getInvalidFileMessage(context);
        }
        if (!canHandle(context, uri)) {
            return getFallbackMessage(context);
        }

        String message = AccountRepository.instance.get().runInTransaction(new Callable<String>() {
            @Override
            public String call() throws IOException {
                // The refresh runs in the same callable, right after doImport, so it works on the
                // rows just imported.
                String result = doImport(context,uri);
                if (AppPrefs.isShowTransferOnHome()) {
                    AccountRepository.instance.get().refreshWithTransfers();
                } else {
                    AccountRepository.instance.get().refreshWithoutTransfers();
                }
                return result;
            }
        });
        // These events are posted after the transaction returns, whatever message doImport
        // produced, including null.
        EventBusHelper.post(new DataChangedEvent());
        EventBusHelper.post(new RecordChangedEvent());
        EventBusHelper.post(new RecordDataChangedEvent());
        EventBusHelper.post(new BalanceChangedEvent());

        // A null result from doImport becomes the generic import_fail message.
        if(message == null) {
            message = context.getString(R.string.import_fail);
        }
        return message;
    }

    /**
     * Message for a null context or uri, or for a file that canHandle rejects. The context passed
     * in may be null.
     */
    protected abstract String getFallbackMessage(Context context);

    /**
     * Tries the display name first, then a resolved file path. Only the ending is compared, so
     * with extension db both backup.db and backup.cdb match. A null context or uri gives false.
     */
    public boolean matchesExtension(Context context, Uri uri) {
        boolean matches = false;
        if(context != null && uri != null) {
            androidx.documentfile.provider.DocumentFile file = androidx.documentfile.provider.DocumentFile.fromSingleUri(context, uri);
            String fileName = file != null ? file.getName() : null;
            matches = !TextUtils.isEmpty(fileName) && fileName.endsWith(fileExtension);
            if (!matches) {
                String fullPath = UriPathResolver.getPath(context, uri);
                if (!TextUtils.isEmpty(fullPath)) {
                    matches = fullPath.endsWith(fileExtension);
                }
            }

            // Checked last, so an empty extension accepts the file even when neither name nor path
            // can be found.
            if (TextUtils.isEmpty(fileExtension)) {
                matches = true;
            }
        }
        return matches;
    }

    /**
     * Runs inside read's transaction. The string it returns is the message read passes back.
     */
    protected abstract String doImport(final Context context, final Uri uri) throws IOException;

    /**
     * Called after the extension check. Returning false makes read return the fallback message.
     */
    public abstract boolean canHandle(Context context, Uri uri) throws IOException;

}
