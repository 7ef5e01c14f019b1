/*
 * Stands in for a folder the user grants, so the tests can drive the documents protocol against a
 * temporary folder on disk. The static root must be set before any Uri is built or resolved. Both
 * tree() and document(File) make Uris whose document ids id(File) derives from paths, and
 * file(Uri) maps those ids back to files. query, call and openFile then work on those files
 * directly. Nothing is cached, so each call sees the folder as it is at that moment.
 */
package com.velneria.accountbook;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The folder a user grants on a phone, for the tests: the documents protocol (queries, create and
 * delete calls, open) over a temporary folder; document ids are "root" and the paths below it
 * ("root/a/b.csv"). Robolectric hands a provider only the old query form, which the framework's
 * DocumentsProvider refuses, so this speaks the protocol itself.
 */
public class FolderProvider extends ContentProvider {
    public static final String AUTHORITY = "com.velneria.accountbook.test.folder";
    /**
     * Set by the tests before any Uri is built or resolved; every id is relative to it.
     */
    public static File root;

    private static final String[] COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS, Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED};

    /** The granted folder, as a tree Uri. */
    public static Uri tree() {
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, "root");
    }

    /** A file of the folder, as the document picker gives it. */
    public static Uri document(File file) {
        return DocumentsContract.buildDocumentUriUsingTree(tree(), id(file));
    }

    private static String id(File file) {
        // Relativizing the two file URIs yields the path below root; a directory's URI ends in
        // "/", which is stripped so ids never end in a slash, e.g. root/a/ gives "a", so "root/a".
        String path = root.toURI().relativize(file.toURI()).getPath().replaceAll("/$", "");
        return path.isEmpty() ? "root" : "root/" + path;
    }

    private static File file(Uri uri) {
        String id = DocumentsContract.getDocumentId(uri);
        // Drops the five characters of the "root/" prefix, e.g. id "root/a/b.csv" resolves to
        // root/a/b.csv.
        return id.equals("root") ? root : new File(root, id.substring(5));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // MatrixCursor.RowBuilder.add(column, value) skips columns that are not in the projection,
        // so add() can always offer every column.
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        File file = file(uri);
        // A child-documents Uri ends in "children"; listFiles gives null for a missing folder or a
        // plain file, which yields an empty cursor rather than an error.
        if ("children".equals(uri.getLastPathSegment())) {
            File[] children = file.listFiles();
            for (File child : children == null ? new File[0] : children) {
                add(cursor, child);
            }
        } else if (file.exists()) {
            add(cursor, file);
        }
        return cursor;
    }

    private static void add(MatrixCursor cursor, File file) {
        MatrixCursor.RowBuilder row = cursor.newRow();
        row.add(Document.COLUMN_DOCUMENT_ID, id(file));
        row.add(Document.COLUMN_DISPLAY_NAME, file.getName());
        row.add(Document.COLUMN_MIME_TYPE, mime(file));
        // Every row is writable and deletable; only directories also accept new children.
        row.add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE
                | (file.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : 0));
        row.add(Document.COLUMN_SIZE, file.length());
        row.add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
    }

    private static String mime(File file) {
        return file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream";
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // The documents protocol passes the target Uri in the extras under "uri": the parent
        // folder when creating, the document itself when deleting.
        Uri uri = extras.getParcelable("uri");
        if ("android:createDocument".equals(method)) {
            File file = new File(file(uri), extras.getString(Document.COLUMN_DISPLAY_NAME));
            try {
                // A directory MIME type makes a folder and any other type an empty file. If the
                // name already exists, both return false and the method returns null, because
                // existing names are not renamed.
                boolean made = Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE))
                        ? file.mkdirs() : file.createNewFile();
                if (!made) {
                    return null;
                }
            } catch (IOException e) {
                return null;
            }
            Bundle out = new Bundle();
            // Returns the new document's Uri in the same "uri" extra, built under the same tree.
            out.putParcelable("uri", document(file));
            return out;
        }
        if ("android:deleteDocument".equals(method)) {
            // File.delete removes only files and empty folders; the empty Bundle is returned
            // either way.
            file(uri).delete();
            return new Bundle();
        }
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // parseMode turns the protocol's mode strings, such as "r", "w" or "rw", into open flags.
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return mime(file(uri));
    }

    /**
     * Not used by the documents protocol, so insert, delete and update do nothing.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
