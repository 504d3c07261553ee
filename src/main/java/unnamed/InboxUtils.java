/*
 * Manages inbox state kept inside a JSON object under the "inbox_*" keys, where "inbox_feed" holds
 * the feed as a JSON string, "inbox_read" an array of read IDs and "inbox_scope" a hash tied to
 * "token". buildInbox first checks that the scope equals sha256Hex of the token, then parses the
 * feed, flags each message as unread or not, and counts unread IDs taken from getMessageIds, which
 * parses the same feed again on its own. removeInboxKeys strips all of this state from the object.
 */
package unnamed;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import java.nio.charset.StandardCharsets;

public abstract class InboxUtils {
   /**
    * Keys holding inbox state; Arrays.asList gives a fixed-size list, so adding to it throws.
    */
   public static final List inboxKeys = Arrays.asList(new String[]{
      "inbox_scope",
      "inbox_feed",
      "inbox_read",
      "inbox_notified",
      "inbox_initialized"
   });

   public static final void removeInboxKeys(JSONObject json) {
      Iterator iterator = inboxKeys.iterator();

      while(iterator.hasNext()) {
         json.remove((String)iterator.next());
      }

   }

   /**
    * Returns the id of every feed message, plus "release:<build>" when the release build exceeds
    * 11; a feed that fails to parse gives the empty list, while a message lacking a string "id"
    * makes getString throw.
    */
   public static final List getMessageIds(JSONObject json) throws JSONException {
      Object parsed;
      try {
         parsed = new JSONObject(json.optString("inbox_feed"));
      } catch (Throwable e) {
         parsed = new Failure(e);
      }

      JSONObject feed = (JSONObject)(parsed instanceof Failure ? null : parsed);
      if (feed == null) {
         return EmptyList.INSTANCE;
      } else {
         ArrayList ids = new ArrayList();
         JSONArray messages = feed.optJSONArray("messages");
         if (messages != null) {
            int length = messages.length();

            for(int i = 0; i < length; ++i) {
               ids.add(messages.getJSONObject(i).getString("id"));
            }
         }

         // a release newer than build 11 counts as an inbox entry of its own
         JSONObject release = feed.optJSONObject("release");
         if (release != null && release.getInt("build") > 11) {
            ids.add("release:" + release.getInt("build"));
         }

         return ids;
      }
   }

   /**
    * Formats each digest byte as two lowercase hex digits with an empty separator, giving 64
    * characters; a Byte of -1 formats as "ff" and 10 as "0a".
    */
   public static final String sha256Hex(String text) throws IOException, NoSuchAlgorithmException {
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
      byte[] hash = digest.digest(bytes);
      StringBuilder builder = new StringBuilder();
      Appendable out = (Appendable)builder;
      String separator = "";
      out.append((CharSequence)"");
      int count = 0;

      for(byte value : hash) {
         ++count;
         if (count > 1) {
            out.append((CharSequence)separator);
         }

         String element = String.format("%02x", Arrays.copyOf(new Object[]{value}, 1));
         out.append((CharSequence)element);
      }

      out.append((CharSequence)"");
      return builder.toString();
   }

   /**
    * Example: messages "a" and "b", release build 12 and read IDs ["a"] give unread 2, from "b"
    * and "release:12"; a scope mismatch or an unparseable feed returns an empty object.
    */
   public static final JSONObject buildInbox(JSONObject json) throws IOException, NoSuchAlgorithmException, JSONException {
      String scope = json.optString("inbox_scope");
      String token = json.optString("token");
      // the stored scope has to be the SHA-256 of the current token
      if (!Checks.areEqual(scope, sha256Hex(token))) {
         return new JSONObject();
      } else {
         Object parsed;
         try {
            parsed = new JSONObject(json.optString("inbox_feed"));
         } catch (Throwable e) {
            parsed = new Failure(e);
         }

         JSONObject feed = (JSONObject)(parsed instanceof Failure ? null : parsed);
         if (feed == null) {
            return new JSONObject();
         } else {
            Set readIds = CollectionsKt.toSet(getStringList("inbox_read", json));
            List messageIds = getMessageIds(json);
            JSONArray messages = feed.optJSONArray("messages");
            if (messages == null) {
               messages = new JSONArray();
            }

            int length = messages.length();
            for(int i = 0; i < length; ++i) {
               JSONObject item = messages.getJSONObject(i);
               // Each parsed message object is changed in place, so the returned array carries the
               // per-message "unread" flags.
               item.put("unread", !readIds.contains(item.getString("id")));
            }

            JSONObject releaseJson = feed.optJSONObject("release");
            UpdateRelease release = releaseJson != null ? ReleaseParser.parseRelease(releaseJson) : null;
            JSONObject inbox = (new JSONObject()).put("messages", messages);
            int unreadCount = 0;
            if (!messageIds.isEmpty()) {
               Iterator iterator = messageIds.iterator();

               while(iterator.hasNext()) {
                  String id = (String)iterator.next();
                  if (!readIds.contains(id)) {
                     ++unreadCount;
                     // The guard throws if the counter wraps past the int maximum.
                     if (unreadCount < 0) {
                        throw new ArithmeticException("Count overflow has happened.");
                     }
                  }
               }
            }

            // The release is attached only above build 11, matching the threshold getMessageIds
            // uses; otherwise the key holds JSONObject.NULL.
            JSONObject result = inbox.put("unread", unreadCount).put("release", release != null && release.build > 11 ? release.toJson() : JSONObject.NULL);
            return result;
         }
      }
   }

   /**
    * Reads the array under key with optString, so entries past index 255 are ignored; for example
    * 300 entries give 256 strings, and a missing or non-array value gives the empty list.
    */
   public static final List getStringList(String key, JSONObject json) {
      JSONArray array = json.optJSONArray(key);
      if (array == null) {
         return EmptyList.INSTANCE;
      } else {
         // read at most 256 entries
         int count = Math.min(array.length(), 256);
         IntRange range;
         if (count <= Integer.MIN_VALUE) {
            range = IntRange.EMPTY;
         } else {
            range = new IntRange(0, count - 1, 1);
         }

         ArrayList list = new ArrayList(CollectionsKt.collectionSizeOrDefault(range, 10));
         IntRangeIterator indices = (IntRangeIterator)range.iterator();

         while(indices.hasNext) {
            list.add(array.optString(indices.nextInt()));
         }

         return list;
      }
   }
}
