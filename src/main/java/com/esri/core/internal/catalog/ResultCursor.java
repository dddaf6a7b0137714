package com.esri.core.internal.catalog;

import com.esri.core.internal.io.handler.JsonRequestHandler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.PriorityQueue;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * The argument type is expected to be a class type that implements the {@link PageableResultType} interface.
 * 
 */
public class ResultCursor<T extends PageableResultType> implements Enumeration<T> {

  /**
   * The paging fields mirror the response's total, start, num and nextStart. A nextStart of -1
   * marks that no further page is fetched.
   */
  int total = 0;

  int start = 0;

  int num = 0;

  int nextStart = 0;

  int position = 0;

  String url = "";

  HashMap<String, String> queryParams = null;

  Class<T> elementClass = null;
  
  Filter filter = null;

  List<T> elements = new ArrayList<T>();

  Catalog catalog;

  protected ResultCursor(Catalog catalog, String url, HashMap<String, String> queryParams, JsonParser jp, Class<T> type, Filter filter) {
    this.elementClass = type;
    this.filter = filter;
    this.url = url;
    this.queryParams = queryParams;
    this.catalog = catalog;
    init(jp);
  }

  /**
   * Reuses the same query map with "start" overwritten. init then appends the new page to elements
   * and updates the paging fields. Failures are printed and end the paging.
   */
  private void fetchNextPage() {
    try {
      queryParams.put("start", "" + nextStart);
      // Stays -1 unless the new page supplies its own nextStart.
      nextStart = -1;
      init(JsonRequestHandler.fetchJson(url, queryParams));
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Returns the number of elements available at this point of time. Since they are Results from search engine, it is not yet fetched.
   * Will return the number of elements already fetched
   */
  public int available() {
    return elements.size();
  }

  /**
   * Get the count of elements included in this result
   * 
   * @return The count of elements included in this result
   */
  
  public int getCount() {
    return total;
  }

  /**
   * Get the elements which are in a particular range.
   * 
   * @return The elements included in this result in a range of [From, To], capped at the count of elements
   */
  public List<T> getElements(int from, int to) {

    // Example: total 25 with pages of 10 and to = 14 loads two pages. The result is elements from
    // through 14, with to counted inclusively.
    while (to > elements.size() - 1 && elements.size() < total && nextStart != -1) {
      fetchNextPage();
    }

    // A to at or beyond the loaded elements is capped, so the last element returned is the last loaded one.
    if (to < elements.size()) {
      return elements.subList(from, to + 1);
    } else {
      return elements.subList(from, elements.size());
    }

  }

  @Override
  public boolean hasMoreElements() {
    return position != total;
  }

  protected void init(JsonParser jp) {

    try {

      // Lets strings in the response contain raw control characters.
      jp.enable(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS);

      while (jp.nextToken() != JsonToken.END_OBJECT) {

        String fieldName = jp.getCurrentName();
        jp.nextToken(); // move to value, or START_OBJECT/START_ARRAY

        if (fieldName.equals("total")) {

          total = jp.getIntValue();
        } else if (fieldName.equals("start")) {

          start = jp.getIntValue();
        } else if (fieldName.equals("num")) {

          num = jp.getIntValue();
        } else if (fieldName.equals("nextStart")) {

          nextStart = jp.getIntValue();
        } else if (fieldName.equals("results") || fieldName.equals("relatedItems")) {

          // This exception is caught at the end of init and printed, so callers never see it.
          if (jp.getCurrentToken() != JsonToken.START_ARRAY) {

            throw new RuntimeException("Invalid Json response..");
          } else {

            while (jp.nextToken() != JsonToken.END_ARRAY) {
              // elementClass needs a no-argument constructor accessible from this package.
              T object = elementClass.newInstance();

              // Results the filter rejects are dropped, so elements can hold fewer than the
              // server's total.
              if (object.fromJson(jp, this.filter, this.catalog)) {
                elements.add(object);
              }
              
            }
          }
        }
      }

      // no paging information: the whole result is here, so sort it locally
      if (start == 0 && num == 0 && nextStart == 0) {

        start = 0;
        // The total is replaced by the number kept after filtering.
        total = elements.size();
        
        PriorityQueue<T> priorQ = new PriorityQueue<T>(Math.max(1, total), new Comparator<T>() {

          @SuppressWarnings({"rawtypes", "unchecked"})
          @Override
          public int compare(T o1, T o2) {
            return o1.compare(o2);
          }

        });

        for (T r : elements) {
          priorQ.add(r);
        }

        // The queue yields the smallest first, and slots are filled from the last index down, so
        // the list ends in descending order. For example, dates 1, 3, 2 become 3, 2, 1.
        for (int i = elements.size() - 1; i >= 0; i--) {
          elements.remove(i);
          elements.add(i, priorQ.remove());
        }

        num = total;
        // Marks the result as complete, so nextTenElements never fetches again.
        nextStart = -1;
      }

    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public List<T> nextTenElements() {
    if (position == total || (nextStart == -1 && position >= elements.size())) { 
      throw new NoSuchElementException();
    }

    // Fetches one page ahead when fewer than 10 loaded elements remain past position.
    if (nextStart != -1 && elements.size() - position < 10) {
      fetchNextPage();
    }

    List<T> temp = null;
    // Example with total 23: successive calls return 10, 10 and 3 elements, moving position to 10,
    // 20 and 23.
    if (position + 10 <= elements.size()) {
      temp = elements.subList(position, position + 10);
      position = position + 10;
    } else {
      temp = elements.subList(position, elements.size());
      position = elements.size();
    }

    return temp;
  }

  /**
   * Set the position of the iterator to the beginning of values.
   */
  public void reset() {
    position = 0;
  }

  /**
   * Set the position of the iterator to a specified index.
   * 
   * @param position
   *          the index to set the iterator location
   */
  public void seek(int position) {
    // The valid range is the loaded elements, not total.
    if (position < 0 || position >= elements.size())
      throw new IndexOutOfBoundsException("Cannot seek the cursor to the specified position " + position);
    else
      this.position = position;
  }

  /**
   * Get the next element.
   * 
   * @return The next element.
   */
  @Override
  public T nextElement() {
    if (position == total) {
      throw new NoSuchElementException();
    }

    // Example: nextStart 11 triggers the fetch at position 10, before the element at index 10 is
    // read.
    while (position == elements.size() && nextStart != -1) {
      fetchNextPage();
    }

    if (position >= elements.size()) {
      throw new NoSuchElementException();
    }

    position++;
    return elements.get(position - 1);
  }

  public void close() {
    
  }
}
