/*
 * Keeps card graphics and wallet cards in a local SQLite database with two tables keyed by id.
 * Both add methods upsert: they run an UPDATE by id and insert only when no row changed. Wallet
 * cards are saved as Gson JSON plus a separate token column. addWalletCard first reads every
 * stored card so it can keep an existing token reference when the incoming card lacks one.
 * getAllWalletCards also rebuilds a static map from token value to row id, so that map reflects
 * only the latest read.
 */
package com.ralvavio.hce.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;
import com.ralvavio.hce.vo.CardGraphic;
import com.ralvavio.hce.vo.WalletCard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CardDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = CardDatabaseHelper.class.getSimpleName();

    //DataBase info
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "cardsDatabase";

    //Database table names
    public static final String TABLE_WALLET_CARD_NAME = "walletCard";
    private static final String TABLE_CARD_GRAPHICS_NAME = "cardGraphics";

    //card graphic table details
    private static final String CARD_GRAPHICS_ID = "id";
    private static final String CARD_GRAPHICS_IMAGE = "image";
    private static final String CARD_GRAPHICS_TEXT_COLOR = "textColor";
    private static final String CARD_GRAPHICS_FILE_EXTENSION = "fileExtension";

    //wallet card table details
    private static final String WALLET_CARD_ID = "id";
    private static final String WALLET_CARD_JSON_STRING = "walletCardJSONString";
    private static final String TOKEN_ID = "tokenID";

    /**
     * Keys are the tokenID column and values are the row id. It is static, so it is shared by
     * every instance and replaced on each getAllWalletCards call.
     */
    private static HashMap<String, Integer> mcbpWalletCardIDs;

    public CardDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "Create database");
        // getAllCardGraphics reads by column index, so the order here (id, image, textColor,
        // fileExtension) must stay as it is. SQLite ignores the length limits in these type names.
        String CREATE_CARD_GRAPHICS_TABLE = "CREATE TABLE " + TABLE_CARD_GRAPHICS_NAME + "("
                + CARD_GRAPHICS_ID + " INTEGER PRIMARY KEY," + CARD_GRAPHICS_IMAGE + " VARBINARY(16777215),"
                + CARD_GRAPHICS_TEXT_COLOR + " TEXT," + CARD_GRAPHICS_FILE_EXTENSION + " TEXT)";
        db.execSQL(CREATE_CARD_GRAPHICS_TABLE);

        // getAllWalletCards reads columns by index in this order: id, tokenID, JSON.
        String CREATE_WALLET_CARD_TABLE = "CREATE TABLE " + TABLE_WALLET_CARD_NAME + "("
                + WALLET_CARD_ID + " INTEGER PRIMARY KEY," + TOKEN_ID + " VARCHAR(1000),"
                + WALLET_CARD_JSON_STRING + " MEDIUMTEXT)";
        db.execSQL(CREATE_WALLET_CARD_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static boolean deleteDatabase(Context context) {
        Log.i(TAG, "Delete database");
        // This removes the whole database file. The next getWritableDatabase call recreates empty
        // tables through onCreate.
        return context.deleteDatabase(DATABASE_NAME);
    }

    public void deleteTable(String tableName) {
        SQLiteDatabase database = this.getWritableDatabase();
        // A null where clause deletes every row but keeps the table itself.
        database.delete(tableName, null, null);
    }

    public void addCardGraphic(CardGraphic cardGraphic) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(CARD_GRAPHICS_ID, cardGraphic.getId());
        values.put(CARD_GRAPHICS_IMAGE, cardGraphic.getImageByteArray());
        values.put(CARD_GRAPHICS_TEXT_COLOR, cardGraphic.getTextColor());
        values.put(CARD_GRAPHICS_FILE_EXTENSION, cardGraphic.getFileExtension());

        // The return value is the number of rows changed, so 0 means no row has this id yet and an
        // insert follows. The id is concatenated into the clause.
        int i = db.update(TABLE_CARD_GRAPHICS_NAME, values, CARD_GRAPHICS_ID + "=" +cardGraphic.getId(), null);
        if (i < 1) {
            db.insert(TABLE_CARD_GRAPHICS_NAME, null, values);
        }
        db.close(); //  Closing database connection
    }

    public List<CardGraphic> getAllCardGraphics() {
        List<CardGraphic> cardGraphicList = new ArrayList<>();
        String selectAllCardGraphicsQueryString = "SELECT * FROM " + TABLE_CARD_GRAPHICS_NAME;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectAllCardGraphicsQueryString, null);
        if (cursor.moveToFirst()) {
            do {
                CardGraphic cardGraphic = new CardGraphic();
                // The id is read as text and parsed back to a long. A non-numeric value would
                // throw NumberFormatException.
                cardGraphic.setId(Long.parseLong(cursor.getString(0)));
                cardGraphic.setImageByteArray(cursor.getBlob(1));
                cardGraphic.setTextColor(cursor.getString(2));
                cardGraphic.setFileExtension(cursor.getString(3));

                cardGraphicList.add(cardGraphic);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return  cardGraphicList;
    }



    public void addWalletCard(WalletCard walletCard, String token) {

        // Reading all cards here also refreshes the static mcbpWalletCardIDs map as a side effect.
        List<WalletCard> allCards = getAllWalletCards();

        for (WalletCard walletfromDatabase: allCards) {
            if (walletfromDatabase.getId().equals(walletCard.getId()) ) {
                // The stored token is kept when the stored card has a reference and the incoming
                // card has no token, no reference or an empty one. For example, if the stored
                // reference is "A" and the incoming token is null, the incoming card takes over
                // the stored token object with reference "A".
                if (walletfromDatabase.getToken() != null && walletfromDatabase.getToken().getTokenUniqueReference() != null && (walletCard.getToken() == null || walletCard.getToken().getTokenUniqueReference() == null || walletCard.getToken().getTokenUniqueReference().isEmpty())) {

                    if (walletCard.getToken() == null){
                        walletCard.setToken(walletfromDatabase.getToken());
                    }
                    // The token argument is overwritten too, so the tokenID column keeps the
                    // stored reference whatever the caller passed.
                    token = walletfromDatabase.getToken().getTokenUniqueReference();
                    walletCard.getToken().setTokenUniqueReference(token);
                    walletCard.getToken().setId(walletfromDatabase.getToken().getId());

                    Log.i(TAG, "We have this token stored already, don't overwrite it with null : " + token);
                }
                else {
                    Log.i(TAG, "This card did not have a token stored, or it is getting updated with a new one");
                }
            }
        }

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(WALLET_CARD_ID, walletCard.getId());
        values.put(TOKEN_ID, token);

        // The card itself is not stored
        walletCard.setCard(null);

        Gson gson = new Gson();
        String jsonWalletcard = gson.toJson(walletCard);
        values.put(WALLET_CARD_JSON_STRING, jsonWalletcard);

        Log.i(TAG, "Updating or inserting walletcard : " + walletCard.toString() + " token : " + token);

        // This is the same update-then-insert upsert as addCardGraphic, keyed by the wallet card
        // id.
        int i = db.update(TABLE_WALLET_CARD_NAME, values, WALLET_CARD_ID + "=" +walletCard.getId(), null);
        if (i < 1) {
            Log.i(TAG, "Adding a card with id: " + walletCard.getId());
            db.insert(TABLE_WALLET_CARD_NAME, null, values);
        }
        db.close(); //  Closing database connection
    }

    public List<WalletCard> getAllWalletCards() {
        List<WalletCard> walletCardList = new ArrayList<>();
        String selectAllWalletCardsQueryString = "SELECT * FROM " + TABLE_WALLET_CARD_NAME;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectAllWalletCardsQueryString, null);
        mcbpWalletCardIDs = new HashMap<>();
        if (cursor.moveToFirst()) {
            do {
                int walletCardID = cursor.getInt(0);
                String mcbpCardID = cursor.getString(1);
                String jsonWalletcard = cursor.getString(2);

                WalletCard walletCard = new WalletCard();
                walletCard.setId((long)walletCardID);

                Gson gson = new Gson();
                // This replaces the object built above, so the returned card's id comes from the
                // stored JSON, not from the id column.
                walletCard = gson.fromJson(jsonWalletcard, WalletCard.class);

                walletCardList.add(walletCard);

                Log.i(TAG, "Get all walletcards : " + jsonWalletcard.toString());

                // Rows with a null tokenID stay out of the map. If two rows share a tokenID, the
                // later row's id wins.
                if (mcbpCardID != null) {
                    Log.i(TAG, "Added this mcbpCardID to list" + mcbpCardID + " walletCardId: " + walletCardID);
                    mcbpWalletCardIDs.put(mcbpCardID, walletCardID);
                }

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return  walletCardList;
    }

    public void deleteWalletCard(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null id deletes nothing and logs 0. Otherwise the id is bound as a query parameter.
        int result = id == null ? 0 : db.delete(TABLE_WALLET_CARD_NAME, WALLET_CARD_ID + "=?", new String[]{id});
        Log.i(TAG, "This is the delete result: " + String.valueOf(result));
    }

    /**
     * Returns the shared map itself. It is null until getAllWalletCards, directly or through
     * addWalletCard, has run on some instance.
     */
    public static HashMap<String, Integer> getMcbpWalletCardIDs() {
        return mcbpWalletCardIDs;
    }


}
