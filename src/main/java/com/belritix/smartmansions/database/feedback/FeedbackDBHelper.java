/*
 * Keeps Feedback records in a local SQLite table until they are uploaded. insertFeedback adds a
 * row, getAllFeedbacks returns the rows still flagged NO, updateFeedback flags one row YES, and
 * deleteFeedback removes one row by id. The column order is shared by COLUMNS, the CREATE
 * statement and the position-based reads, so all three must change together. Each write method
 * opens the database itself and closes it when it is done.
 */
package com.belritix.smartmansions.database.feedback;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedList;
import java.util.List;

public class FeedbackDBHelper extends SQLiteOpenHelper {
    // database version
    private static final int database_VERSION = 1;
    // database name
    private static final String database_NAME = "FeedbackDB.sqlite";
    /**
     * onCreate spells the table and column names out as literals rather than using these
     * constants, so a rename must be made in both places.
     */
    private static final String table_feedback = "Feedback";
    private static final String FEEDBACk_EMAIL ="emailId";
    private static final String FEEDBACK_APPVERSION = "appversion";
    private static final String FEEDBACK_UPLOAD = "isUploaded";// uploaded or not
    private static final String feedback_ID = "id";
    private static final String FEEDBACK_QUESTIONS_1 = "question1"; //FeedBack Questions
    private static final String FEEDBACK_QUESTIONS_2 = "question2";
    private static final String FEEDBACK_QUESTIONS_3 = "question3";
    private static final String FEEDBACK_QUESTIONS_4 = "question4";
    private static final String FEEDBACK_QUESTIONS_5 = "question5";
    private static final String FEEDBACK_QUESTIONS_6 = "question6";
    private static final String FEEDBACK_QUESTIONS_7 = "question7"; //Feedback Questions close
    private static final String FEEDBACK_TIMESTAMP = "timestamp";
    /**
     * Order matters here. readFeedback reads the cursor by position, so index 0 must stay id and index
     * 11 timestamp; reordering this array shifts every value set there.
     */
    private static final String[] COLUMNS = {feedback_ID, FEEDBACK_QUESTIONS_1, FEEDBACK_QUESTIONS_2, FEEDBACK_QUESTIONS_3, FEEDBACK_QUESTIONS_4, FEEDBACK_QUESTIONS_5, FEEDBACK_QUESTIONS_6, FEEDBACK_QUESTIONS_7, FEEDBACK_UPLOAD, FEEDBACk_EMAIL, FEEDBACK_APPVERSION, FEEDBACK_TIMESTAMP};

    /**
     * Nothing is opened here. The file is opened on the first getWritableDatabase or
     * getReadableDatabase call, and onCreate runs then if the file is new.
     */
    public FeedbackDBHelper(Context context) {
        super(context, database_NAME, null, database_VERSION);
    }

    /**
     * Runs when the database file is first created. Column order matters here because
     * getAllFeedbacks uses SELECT * and reads the columns by position, which matches COLUMNS only
     * while both orders stay the same.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // SQL statement to create feedback table
        String CREATE_FEEDBACK_TABLE = "create table IF NOT EXISTS Feedback (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "question1 TEXT, " +
                "question2 TEXT, " +
                "question3 TEXT, " +
                "question4 TEXT, " +
                "question5 TEXT, " +
                "question6 TEXT, " +
                "question7 TEXT, " +
                "isUploaded TEXT, " +
                "emailId TEXT, " +
                "appversion TEXT, " +
                "timestamp TEXT" +
                ");";

        // create feedback table
        db.execSQL(CREATE_FEEDBACK_TABLE);

    }

    /**
     * Called when the stored version is lower than database_VERSION. It then reruns onCreate,
     * whose IF NOT EXISTS keeps an existing Feedback table and its rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS books");
        this.onCreate(db);


    }

    /**
     * The id is not put, so AUTOINCREMENT assigns the next one. A getter returning null is stored
     * as SQL NULL.
     */
    public void insertFeedback(Feedback Questions) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(FEEDBACK_QUESTIONS_1, Questions.getQestion1());
        values.put(FEEDBACK_QUESTIONS_2, Questions.getQestion2());
        values.put(FEEDBACK_QUESTIONS_3, Questions.getQestion3());
        values.put(FEEDBACK_QUESTIONS_4, Questions.getQestion4());
        values.put(FEEDBACK_QUESTIONS_5, Questions.getQestion5());
        values.put(FEEDBACK_QUESTIONS_6, Questions.getQestion6());
        values.put(FEEDBACK_QUESTIONS_7, Questions.getQuestion7());
        values.put(FEEDBACK_UPLOAD, Questions.getIsUpload());
        values.put(FEEDBACk_EMAIL, Questions.getEmailId());
        values.put(FEEDBACK_APPVERSION, Questions.getAppVersion());
        values.put(FEEDBACK_TIMESTAMP, Questions.getTimestamp());

        db.insert(table_feedback, null, values);
        db.close();
    }

    /**
     * Returns null when no row has this id. Otherwise it builds a new Feedback from the first
     * matching row.
     */
    public Feedback readFeedback(int id) {

        SQLiteDatabase db = this.getReadableDatabase();

        // build query
        Cursor cursor =
                db.query(table_feedback,
                        COLUMNS,
                        " id = ?",
                        new String[]{String.valueOf(id)},
                        null,
                        null,
                        null,
                        null);
        if (cursor != null) {
            // An empty cursor is closed before returning null, so it is not left open.
            if (!cursor.moveToFirst()) {
                cursor.close();
                return null;
            }

            Feedback questions = new Feedback();
            // The INTEGER id comes back as decimal text and is parsed back, so "7" becomes 7.
            questions.setId(Integer.parseInt(cursor.getString(0)));
            questions.setQestion1(cursor.getString(1));
            questions.setQestion2(cursor.getString(2));
            questions.setQestion3(cursor.getString(3));
            questions.setQestion4(cursor.getString(4));
            questions.setQestion5(cursor.getString(5));
            questions.setQestion6(cursor.getString(6));
            questions.setQuestion7(cursor.getString(7));
            questions.setIsUpload(cursor.getString(8));
            questions.setEmailId(cursor.getString(9));
            questions.setAppVersion(cursor.getString(10));
            questions.setTimestamp(cursor.getString(11));

            cursor.close();
            return questions;
        }
        return null;
    }

    /**
     * Returns an empty list, not null, when nothing is waiting. The order of rows is whatever
     * SQLite gives, because the query has no ORDER BY.
     */
    public List<Feedback> getAllFeedbacks() {
        List<Feedback> feedbacks = new LinkedList<Feedback>();
        // build the query
        String query = "SELECT  * FROM " + table_feedback + " where "+FEEDBACK_UPLOAD+" = 'NO'";
        // get reference of the feedback database
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        // parse all results
        Feedback question = null;
        if (cursor.moveToFirst()) {
            do {
                question = new Feedback();
                // These positions follow the column order of the CREATE TABLE statement, because
                // the query uses SELECT *.
                question.setId(Integer.parseInt(cursor.getString(0)));
                question.setQestion1(cursor.getString(1));
                question.setQestion2(cursor.getString(2));
                question.setQestion3(cursor.getString(3));
                question.setQestion4(cursor.getString(4));
                question.setQestion5(cursor.getString(5));
                question.setQestion6(cursor.getString(6));
                question.setQuestion7(cursor.getString(7));
                question.setIsUpload(cursor.getString(8));
                question.setEmailId(cursor.getString(9));
                question.setAppVersion(cursor.getString(10));
                question.setTimestamp(cursor.getString(11));
                feedbacks.add(question);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return feedbacks;
    }

    /**
     * Only the upload flag changes, and the other fields of the argument are ignored. Returns the
     * number of rows changed: 1 when the id exists, 0 otherwise. Once flagged YES, the row drops
     * out of getAllFeedbacks.
     */
    public int updateFeedback(Feedback question) {
        // get reference of the feedback database
        SQLiteDatabase db = this.getWritableDatabase();
        // mark as uploaded
        ContentValues values = new ContentValues();
        values.put(FEEDBACK_UPLOAD, "YES");
        int i = db.update(table_feedback, //table
                values, // column/value
                feedback_ID+" = ?", // selections
                new String[]{String.valueOf(question.getId())}); //selection args
        db.close();
        return i;
    }

    /**
     * Only the argument's id is used. When no row has that id, nothing is deleted and nothing is
     * reported.
     */
    public void deleteFeedback(Feedback question) {
        // get reference of the feedback database
        SQLiteDatabase db = this.getWritableDatabase();

        // delete feedback
        db.delete(table_feedback,
                feedback_ID+" = ?",
                new String[]{String.valueOf(question.getId())});
        db.close();
    }
}
