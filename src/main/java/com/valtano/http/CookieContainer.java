package com.valtano.http;

import com.valtano.util.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;

/**
 * A Collection of Cookie objects. Only Cookie objects can be added to the
 * collection, When attempting to add a cookie to the collection, the following
 * steps are taken:
 * <p>
 * <ol>
 * <li>Remove the first cookie in the collection that matches the added
 * cookie. Match means the obey Cookie.equals(Cookie).</li>
 * <li>If the cookie to be added has expired, it is not added and the method
 * returns.</li>
 * <li>Add the cookie.</li>
 * </ol>
 * <p>
 * The collection methods are synchronized.
 * 
 * @see Cookie
 * @see Cookie#equals(java.lang.Object)
 */
public class CookieContainer implements Collection {
   /** A logger for this class */
   private static final Log log = LogUtils.makeLogger();

   private List             cookies = new ArrayList();
   private static String[]  messages = {fromXorChars(toXorChars("\u000c\u002d\u0005\u0005\u0003\u002a\u0062\u0002\u000f\u0019\u006f\u0027\u0012\u001e\u0003\u003d\u0027\u000e\u0042\u004a\u0021\u002d\u001e\u004e\u0019\u003b\u002d\u0018\u000b\u000e")),
         fromXorChars(toXorChars("\u000e\u0026\u000e\u0007\u0004\u0028\u0062\u0009\u0001\u0005\u0024\u002b\u000f\u0054\u004a"))      };

   /**
    * Adds a cookie to this collection. A stored cookie that matches it is
    * removed first. If a null cookie is specified, that cookie will not be
    * stored.
    * 
    * @param cookie the cookie to add; <code>null</code> is ignored
    * @see Cookie#equals(java.lang.Object)
    */
   public synchronized void addCookie(Cookie cookie) {

      if (log.isDebugEnabled()) {
         log.trace(messages[1] + cookie);
      }

      if (cookie != null) {

         // Replace any equal cookie already stored
         Iterator iter = cookies.iterator();

         while (iter.hasNext()) {
            if (cookie.equals((Cookie) iter.next())) {
               iter.remove();
               break;
            }
         }
         // Don't add a cookie that has already expired
         if (!cookie.isExpired())
            cookies.add(cookie);
         else
            log.debug(messages[0]);
      }
   }

   /**
    * Adds an array of cookies to this collection. If the array is null, the
    * array will be ignored. If any of the cookies in the array are null, that
    * cookie will be ignored.
    * 
    * @see #addCookie
    */
   public synchronized void addCookies(Cookie[] addCookies) {
      if (addCookies == null)
         return;

      for (int i = 0; i < addCookies.length; i++) {
         addCookie(addCookies[i]);
      }
   }

   /**
    * Obtains an array of cookies in this collection.
    * 
    * @return an array (never <code>null</code>) of all cookies of this
    *         collection. If no cookies are found, an empty array is returned.
    */
   public synchronized Cookie[] getCookies() {
      return (Cookie[]) cookies.toArray(new Cookie[cookies.size()]);
   }

   /**
    * Removes all expired cookies from this collection. Any cookies that have
    * an expiration date prior to <code>new Date()</code> are removed.
    * 
    * @return <code>true</code> if there were expired cookies that were removed
    *         or <code>false</code> if no cookies were expired.
    */
   public synchronized boolean purgeExpiredCookies() {
      return purgeExpiredCookies(new Date());
   }

   /**
    * Purges all expired cookies from this collection relative to the specified
    * time.
    * 
    * @see #purgeExpiredCookies()
    */
   public synchronized boolean purgeExpiredCookies(Date date) {
      boolean hasExpired = false;
      Iterator iter = cookies.iterator();
      while (iter.hasNext()) {
         Cookie ck = (Cookie) iter.next();
         if (ck.isExpired(date)) {
            iter.remove();
            hasExpired = true;
         }
      }
      return hasExpired;
   }

   /**
    * Obtains the external representation of the specified list of cookies.
    * 
    * @param cookies the cookies to format
    * @return the external form of the cookies. If no cookies then an empty
    *         string
    */
   private static String formatCookies(List cookies) {
      StringBuffer cookieValue = new StringBuffer();
      Iterator iter = cookies.iterator();
      while (iter.hasNext()) {
         Cookie cookie = (Cookie) iter.next();

         if (cookieValue.length() > 0) {
            cookieValue.append("; ");
         }
         cookieValue.append(cookie.toExternalForm());
      }
      return cookieValue.toString();

   }

   /**
    * @see java.util.Collection#size()
    */
   public synchronized int size() {
      return cookies.size();
   }

   /**
    * @see java.util.Collection#clear()
    */
   public synchronized void clear() {
      cookies.clear();
   }

   /**
    * @see java.util.Collection#isEmpty()
    */
   public synchronized boolean isEmpty() {
      return cookies.isEmpty();
   }

   /**
    * @see java.util.Collection#toArray()
    */
   public synchronized Object[] toArray() {
      return cookies.toArray();
   }

   /**
    * @see java.util.Collection#add(java.lang.Object)
    */
   public synchronized boolean add(Object o) {
      addCookie((Cookie) o);
      return true;
   }

   /**
    * @see java.util.Collection#contains(java.lang.Object)
    */
   public synchronized boolean contains(Object o) {
      return cookies.contains(o);
   }

   /**
    * @see java.util.Collection#remove(java.lang.Object)
    */
   public synchronized boolean remove(Object o) {
      return cookies.remove(o);
   }

   /**
    * @see java.util.Collection#addAll(java.util.Collection)
    */
   public synchronized boolean addAll(Collection c) {
      Iterator iter = c.iterator();
      while (iter.hasNext()) {
         Cookie cookie = (Cookie) iter.next();
         addCookie(cookie);
      }
      return true;
   }

   /**
    * @see java.util.Collection#containsAll(java.util.Collection)
    */
   public synchronized boolean containsAll(Collection c) {
      return cookies.containsAll(c);
   }

   /**
    * @see java.util.Collection#removeAll(java.util.Collection)
    */
   public synchronized boolean removeAll(Collection c) {
      return cookies.removeAll(c);
   }

   /**
    * @see java.util.Collection#retainAll(java.util.Collection)
    */
   public synchronized boolean retainAll(Collection c) {
      return cookies.retainAll(c);
   }

   /**
    * @see java.util.Collection#iterator()
    */
   public synchronized Iterator iterator() {
      return cookies.iterator();
   }

   /**
    * @see java.util.Collection#toArray(java.lang.Object[])
    */
   public synchronized Object[] toArray(Object[] a) {
      return cookies.toArray(a);
   }

   /**
    * @see java.lang.Object#toString()
    */
   public String toString() {
      return cookies.toString();
   }
   
   private static char[] toXorChars(String string2) {
      char[] strChars = string2.toCharArray();
      if (strChars.length < 2)
         strChars[0] ^= 0x006a;
      return strChars;
   }

   private static String fromXorChars(char[] xorChars) {
      char[] decodeChars = xorChars;
      for (int i = 0, n = (xorChars = decodeChars).length; i < n; i++) {
         int toXor = ((i % 5) == 0 ? 0x004f : ((i % 5) == 1 ? 0x0042
               : ((i % 5) == 2 ? 0x006a
                     : ((i % 5) == 3 ? 0x006e : 0x006a))));
         xorChars[i] ^= toXor;
      }
      String decodeString = new String(decodeChars);
      return decodeString.intern();
   }

}
