/*
 * Migration from version 1 straight to 12, and the home of the default-category seed used both
 * here and when a new database is created. It runs the shared schema rebuild, then empties
 * CATEGORY and fills it with the defaults. Any categories restored from version 1 are therefore
 * replaced rather than kept.
 */
package com.velneria.accountbook.data;

import android.content.Context;

import androidx.core.content.ContextCompat;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.velneria.chaojiwudi.R;

class Migration1To12 extends Migration {
    /**
     * Kept so that migrate can resolve the colour resources of the seeded categories.
     */
    final Context context;

    Migration1To12(Context context,int startVersion, int endVersion) {
        super(startVersion, endVersion);
        this.context =context;
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        AccountBookDatabase.Companion.updateDatabase(database);
        // Groups the deletion and the seeding in one transaction that is marked successful only
        // after both have run.
        database.beginTransaction();
// 插入默认分类
        database.execSQL("DELETE FROM CATEGORY");
        insertDefaultCategories(database, context);
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /** The sixteen default categories (ids 1 to 16), into an empty CATEGORY table. */
    static void insertDefaultCategories(SupportSQLiteDatabase database, Context context) {
        // One multi-row INSERT. Each row holds the id, a name, an asset icon URI, a colour
        // resolved at run time into its integer value, IS_ACTIVATE set to 1 and a SERIAL_NUMBER
        // equal to the id, so display order follows the ids. Columns left out, such as
        // DEF_PAY_TYPE and DEF_PAY_ACCOUNT_ID, start as null.
        database.execSQL("INSERT INTO \"CATEGORY\" (\"_id\",\"CATEGORY_NAME\",\"CATEGORY_ICON_RID\",\"CATEGORY_COLOR\",\"IS_ACTIVATE\",\"SERIAL_NUMBER\") VALUES " +
                " (1,\"其他\",\"file:///android_asset/other.png\""
                + " , " + ContextCompat.getColor(context, R.color.Red)
                + ",1,1), " +
                " (2,\"吃喝饮食\",\"file:///android_asset/food.png\""
                + " ," + ContextCompat.getColor(context, R.color.colorAccent)
                + ",1,2), " +
                " (3,\"交通出行\",\"file:///android_asset/vehicle3.png\""
                + " ," + ContextCompat.getColor(context, R.color.colorPrimary)
                + ",1,3), " +
                " (4,\"通讯费用\",\"file:///android_asset/telmoney.png\""
                + " ," + ContextCompat.getColor(context, R.color.Brown)
                + ",1,4), " +
                " (5,\"欠债借款\",\"file:///android_asset/borrowing3.png\""
                + " ," + ContextCompat.getColor(context, R.color.Orange)
                + ",1,5), " +
                " (6,\"人情礼物\",\"file:///android_asset/gift.png\""
                + " ," + ContextCompat.getColor(context, R.color.Purple)
                + ",1,6), " +
                " (7,\"房租水电\",\"file:///android_asset/home.png\""
                + " ," + ContextCompat.getColor(context, R.color.Deep_Orange)
                + ",1,7), " +
                " (8,\"医疗费用\",\"file:///android_asset/medical.png\""
                + " ," + ContextCompat.getColor(context, R.color.Green)
                + ",1,8), " +
                " (9,\"社交红包\",\"file:///android_asset/redpacket.png\""
                + " ," + ContextCompat.getColor(context, R.color.Red)
                + ",1,9), " +
                " (10,\"逛街购物\",\"file:///android_asset/shopping.png\""
                + " ," + ContextCompat.getColor(context, R.color.Green)
                + ",1,10), " +
                " (11,\"运动健身\",\"file:///android_asset/sports.png\""
                + " ," + ContextCompat.getColor(context, R.color.Yellow)
                + ",1,11), " +
                " (12,\"工资薪水\",\"file:///android_asset/salary.png\""
                + " ," + ContextCompat.getColor(context, R.color.Red)
                + ",1,12), " +
                " (13,\"日常用品\",\"file:///android_asset/daily.png\""
                + " ," + ContextCompat.getColor(context, R.color.Purple)
                + ",1,13), " +
                " (14,\"聚会聚餐\",\"file:///android_asset/gathering.png\""
                + " ," + ContextCompat.getColor(context, R.color.Deep_Orange)
                + ",1,14), " +
                " (15,\"基金理财\",\"file:///android_asset/fund.png\""
                + " ," + ContextCompat.getColor(context, R.color.Lime)
                + ",1,15), " +
                " (16,\"旅行旅游\",\"file:///android_asset/travel.png\""
                + " ," + ContextCompat.getColor(context, R.color.Blue)
                + ",1,16)");
        // Only category 12 gets a DEF_PAY_TYPE, set to 0; every other default category keeps it
        // null.
        database.execSQL("UPDATE \"CATEGORY\" SET " +
                "\"DEF_PAY_TYPE\" = 0 " +
                "WHERE " +
                "\"_id\" = 12");
    }
}
