package com.welravia.SmsHelper.activity.base;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.internal.util.HexDump;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.telephony.IccUtils;

/**
 * Test screen that builds concatenated SMS PDUs and checks how the platform parser joins them.
 */
public class Test2Activity extends BaseActivity {
    /**
     * Rows under the SMS provider's "raw" path hold message parts until every part of a set has
     * arrived.
     */
    final Uri mRawUri = Uri.withAppendedPath(Telephony.Sms.CONTENT_URI, "raw");
    private TextView mLog;
    private Button mTestBtn;
    /**
     * Only "pdu" and "sequence" are read back when a set is assembled.
     */
    protected static final String[] RAW_PROJECTION = new String[] { "pdu", "sequence",
            "destination_port" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test3);
        mLog = (TextView) findViewById(R.id.log);
        mTestBtn = (Button) findViewById(R.id.test);

        mTestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is never sent; it only carries the "pdus" extra into the parser
                // below.
                Intent intent = new Intent("com.welravia.mmshelper.SMS_RECEIVED");
                byte[] pdu = IccUtils.hexStringToBytes("000000000000100200000000000000000b3135393830323231363830000000000000000000009d00031014880306140123093111018e223028001cf8100a7b03b4229a0a7462f3a2de93d4bff862c8d2e08cb5f40082c8d2e08c17334ad180127b03a944851a7b03b42362bb61a7f8627b03b4229722ca5ff8627b03b4228d9afe1ff8631452dcea928aef93c742fcbca85a91498014851a7247f8627652c94ff862e18a963b2b13b4228d92a13ff862b9447ecab9d32f03c2eb86fbb42310c2b9d27050");
                // Parts go in sequence order, so index 0 holds the first part.
                byte[][] pdus = new byte[2][];
                pdus[0] = pdu;
                pdu = IccUtils.hexStringToBytes("000000000000100200000000000000000b3135393830323231363830000000000000000000003900031014980306140123093115012a20a028001cf81017f86309fa7b027002928aa06b62fb72b7f862700271f31082a06ac94a705bbf2ff808");
                pdus[1] = pdu;
                logger.debug("===1=" + IccUtils.bytesToHexString(pdus[0]));
                // A byte[][] is stored as an Object[] extra, the form the platform parser reads.
                intent.putExtra("pdus", pdus);
                SmsMessage[] msgs = Telephony.Sms.Intents.getMessagesFromIntent(intent);
                for (SmsMessage msg : msgs) {
                    logger.debug(msg.getOriginatingAddress() + ":" + msg.getDisplayMessageBody());
                }
                logger.debug("end");
            }
        });

    }

    /**
     * Builds one SmsMessage per PDU, keeping the order of the intent's "pdus" array.
     */
    public static SmsMessage[] getMessagesFromIntent(Intent intent) {
        Object[] messages = (Object[]) intent.getSerializableExtra("pdus");
        byte[][] pduObjs = new byte[messages.length][];

        for (int i = 0; i < messages.length; i++) {
            pduObjs[i] = (byte[]) messages[i];
        }
        byte[][] pdus = new byte[pduObjs.length][];
        int pduCount = pdus.length;
        SmsMessage[] msgs = new SmsMessage[pduCount];
        for (int i = 0; i < pduCount; i++) {
            pdus[i] = pduObjs[i];
            msgs[i] = SmsMessage.createFromPdu(pdus[i]);
        }
        return msgs;
    }

    private void clearRaw() {
        getContentResolver().delete(mRawUri, "address='13800000000'", null);
    }

    /**
     * Stores a concatenated message part, or once all parts are present
     * broadcasts the assembled PDUs. Returns 1 when stored, -1 when
     * broadcast and 2 on a database error.
     */
    private int processMessagePart(com.welravia.SmsHelper.telephony.SmsMessage.DeliverPdu dPdu) {
        // The reference number is placed in the SQL text, while the address is bound as an
        // argument. The same clause is used for the lookup and the delete.
        StringBuilder where = new StringBuilder("reference_number =");
        where.append(dPdu.getConcatRef().refNumber);
        where.append(" AND address = ?");
        String[] whereArgs = { dPdu.getSrcAddress() };

        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(mRawUri, RAW_PROJECTION, where.toString(),
                    whereArgs, null);
            int cursorCount = cursor.getCount();
            // Stored rows are the parts seen so far. If they number msgCount - 1, this part
            // completes the set; with msgCount 3 and two rows stored, the third part triggers
            // assembly. Any other count means the part is stored.
            if (cursorCount != dPdu.getConcatRef().msgCount - 1) {
                ContentValues values = new ContentValues();
                values.put("date", new Long(dPdu.getTimestamp()));
                values.put("pdu", IccUtils.bytesToHexString(dPdu.getPdu()));
                values.put("address", dPdu.getSrcAddress());
                values.put("reference_number", dPdu.getConcatRef().refNumber);
                values.put("count", dPdu.getConcatRef().msgCount);
                values.put("sequence", dPdu.getConcatRef().seqNumber);
                getContentResolver().insert(mRawUri, values);
                return 1;
            }
            int pduColumn = cursor.getColumnIndex("pdu");
            int sequenceColumn = cursor.getColumnIndex("sequence");

            byte[][] pdus = new byte[dPdu.getConcatRef().msgCount][];
            // Rows can arrive in any order, so each one goes to the slot given by its own
            // sequence.
            for (int i = 0; i < cursorCount; i++) {
                cursor.moveToNext();
                int sequence = (int) cursor.getLong(sequenceColumn);

                // Sequence numbers start at 1, so sequence 1 goes to index 0.
                pdus[(sequence - 1)] = HexDump.hexStringToByteArray(cursor.getString(pduColumn));
            }
            // The current part was never stored, so it fills its own slot here.
            pdus[(dPdu.getConcatRef().seqNumber - 1)] = dPdu.getPdu();

            // The stored parts are removed once assembled, so a later set that reuses the
            // reference number starts empty.
            getContentResolver().delete(mRawUri, where.toString(), whereArgs);

            Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
            logger.debug("===1=" + IccUtils.bytesToHexString(pdus[0]));
            logger.debug("===2=" + IccUtils.bytesToHexString(pdus[1]));
            intent.putExtra("pdus", pdus);
            // Only receivers holding RECEIVE_SMS get the broadcast; mResultReceiver runs after all
            // of them, with -1 as the starting result code.
            sendOrderedBroadcast(intent, "android.permission.RECEIVE_SMS", mResultReceiver, new Handler(), -1, null, null);
            return -1;
        } catch (SQLException e) {
            return 2;
        } finally {
            // Runs on every path, including the early return after an insert.
            if (cursor != null)
                cursor.close();
        }
    }

    private BroadcastReceiver mResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug("xxxxxxxxxx");
        }
    };
}
