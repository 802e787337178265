/*
 * load checks the path and file, then parseFile reads the file's bytes, picks a charset with
 * detectCharset, drops a leading BOM character and passes the text to parseLines. parseLines keeps
 * non-empty lines and sends tag lines to parseTag and timed lines to parseWordLine, which fill the
 * tag map and row arrays through shared fields, with rowCount as the write cursor. It then trims
 * the arrays to rowCount, sorts rows, appends an end sentinel and calls computeTimings, in that
 * order, because the timings read the sentinel. parseFile wraps the fields in a LyricData or
 * copies the error fields into the LyricInfo.
 */
package com.zaltatro.framework.lyric.loader;

import android.text.TextUtils;

import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

/**
 * Parses a line-timed lyric file into a LyricData of type 2. Each row gets one start time, and its
 * characters share the row time evenly. Parse state lives in fields; the line list and row count
 * are reset on each parse.
 */
public class FileLyricLoader implements LyricLoader {

  /**
   * Non-empty lines of the text being parsed, with any trailing carriage return removed.
   */
  private ArrayList<String> lines;
  /**
   * Key and value pairs from tag lines; a repeated key keeps the later value.
   */
  private HashMap<String, String> tags;
  /**
   * Row start times in milliseconds, sorted after parsing, plus one sentinel slot at index
   * rowCount.
   */
  private long[] rowStartTimes;
  private String[][] words;
  private long[][] wordStartTimes;
  /**
   * Sized to every line plus one and not trimmed, so only the first rowCount entries and the zero
   * at rowCount matter.
   */
  private long[] rowDurations;
  private long[][] wordDurations;
  private int rowCount;
  /**
   * 1-based position, among the non-empty lines, of the line whose parse threw.
   */
  private int errorLine;
  private String errorMessage;

  public FileLyricLoader() {
    this.lines = new ArrayList();
    this.rowCount = 0;
    this.errorLine = -1;
    this.errorMessage = null;
  }

  @Override
  public LyricInfo load(String path) {
    LyricInfo lyricInfo = new LyricInfo();
    if (TextUtils.isEmpty(path))
    {
      lyricInfo.errorInfo="lyric path is empty";
      lyricInfo.hasError=true;
      return lyricInfo;
    }
    File file = new File(path);
    if (!file.exists())
    {
      lyricInfo.errorInfo = "lyric file not exists";
      lyricInfo.hasError = true;
      return lyricInfo;
    }
    path.toLowerCase();
    lyricInfo = parseFile(file);
 
    return lyricInfo;
  }

  private LyricInfo parseFile(File lyrFile)
  {
    
    LyricInfo lyricInfo = new LyricInfo();
    try
    {
      FileInputStream fis = new FileInputStream(lyrFile);
      BufferedInputStream bs = new BufferedInputStream(fis);
      byte[] lrcData = new byte[(int)lyrFile.length()];
      bs.read(lrcData);
      bs.close();
      fis.close();
      String encoding = detectCharset(lrcData);
      String lrcStr = new String(lrcData, encoding);
      // Decoding keeps the byte order mark as U+FEFF; left in place it would stop a first tag line
      // from matching the whole-line pattern in isTagLine.
      if (lrcStr.startsWith("\uFEFF"))
        lrcStr = lrcStr.substring(1);
      lyricInfo.filePath = lyrFile.getAbsolutePath();
      lyricInfo.fileSize = lyrFile.length();
      // On success the fields set by parseLines are handed to LyricData as they are.
      if (parseLines(lrcStr))
      {
        LyricData lyricData = new LyricData();
        lyricData.setLyricType(2);
        lyricData.setTags(tags);	
        lyricData.setRowStartTimes(rowStartTimes);
        lyricData.setRowDurations(rowDurations);
        lyricData.setWords(words);
        lyricData.setWordStartTimes(wordStartTimes);
        lyricData.setWordDurations(wordDurations);
        lyricInfo.lyricData = lyricData;
        lyricInfo.hasError = false;
        lyricInfo.errorRow = -1;
        lyricInfo.errorRowText = null;
      }
      else
      {	
    	lyricInfo.lyricData = null;
        lyricInfo.hasError = true;
        lyricInfo.errorRow = this.errorLine;
        lyricInfo.errorRowText = this.errorMessage;
      }
      
    }
    catch (Exception e)
    {
      // Read or decode failures end up here; lyricData is not assigned on this path.
      e.printStackTrace();
      lyricInfo.errorInfo = e.toString();
      lyricInfo.hasError = true;
    }
    return lyricInfo;
  }

  private boolean parseLines(String lrcStr)
  {
	  
	if (TextUtils.isEmpty(lrcStr))
      return false;
    // Cleared so a reused instance does not mix in lines from a previous file.
    this.lines.clear();
    this.rowCount = 0;
    Scanner sc = new Scanner(lrcStr);
    // Splitting on newline and stripping a final carriage return handles both LF and CRLF files.
    sc.useDelimiter("\n");
    String line;
    while (sc.hasNext())
    {
      line = sc.next();
      if ((line != null) && (line.endsWith("\r")))
        line = line.substring(0, line.lastIndexOf("\r"));
      if (!TextUtils.isEmpty(line))
        this.lines.add(line);
    }
    int totalSize = this.lines.size();
    if (totalSize == 0)
      return false;
    this.tags = new HashMap();
    // Arrays are sized for every line because the number of timed rows is only known after the
    // pass; the extra slot holds the end sentinel.
    this.rowStartTimes = new long[totalSize + 1];
    this.rowDurations = new long[totalSize + 1];
    this.words = new String[totalSize][];
    this.wordStartTimes = new long[totalSize][];
    for (int i = 0; i < totalSize; i++)
    {
      line = this.lines.get(i);
      int start = line.indexOf("[");
      int end = line.indexOf("]", start);
      // A line with no ']' is skipped without error.
      if (start < end)
      {
        try
        {
          // Collapses the first run of repeated brackets, so "[[00:01.00]]x" is read as
          // "[00:01.00]x".
          line = line.replaceFirst("[\\[]+", "[").replaceFirst("[\\]]+", "]");
          if (!TextUtils.isEmpty(line)) 
        	  line = line.trim();
          if (isTagLine(line)){
        	  parseTag(line);
          }else {
        	  parseWordLine(line);
          }
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        	this.errorLine = (i + 1);
          this.errorMessage = (line            + "@"            + e.getMessage());
          return false;
        }
      }
    }
    if (this.rowCount > 0)
    {
      // Trims to the rows actually filled, keeping one extra start slot for the sentinel.
      long[] tRowBeginTime = new long[this.rowCount + 1];
      String[][] tWords = new String[this.rowCount][];
      long[][] tWordBeginTime = new long[this.rowCount][];
      System.arraycopy(this.rowStartTimes, 0, tRowBeginTime, 0,        tRowBeginTime.length);
      System.arraycopy(this.words, 0, tWords, 0, tWords.length);
      System.arraycopy(this.wordStartTimes, 0, tWordBeginTime, 0, tWordBeginTime.length);
      this.rowStartTimes              = tRowBeginTime;
      this.rowDurations[rowCount] = 0L;
      this.words = tWords;
      this.wordStartTimes = tWordBeginTime;
      // sortRows runs over words.length, now rowCount, so the sentinel slot stays out of the sort.
      sortRows();
      // The sentinel is 10000 ms after the latest row, e.g. 61000 gives 71000. It sits at index
      // rowCount, outside the sorted range.
      this.rowStartTimes[this.rowCount] = (this.rowStartTimes[(this.rowCount -            1)] + 10000L);
      // computeTimings reads rowStartTimes[row + 1], so the sentinel must already be set.
      computeTimings();
    }
    else
    {
      // A file with only tag lines and no timed rows still counts as a failure.
      return false;
    }
    return true;
  }

  /**
   * Key runs from the first '[' to the ':' and value up to the first ']', so "[ti:Song]" stores ti
   * mapped to Song; a line without ':' adds nothing.
   */
  private void parseTag(String line)
  {
    int start = line.indexOf("[");
    int end = line.indexOf(":", start);
    if (start <= end)
    {
      String key = line.substring(start + 1, end);
      start = end;
      end = line.indexOf("]");
      if (start <= end)
      {
        String value = line.substring(start + 1, end);
        this.tags.put(key, value);
      }
    }
  }

  /**
   * Only the first bracket sets the time; everything after its ']', further brackets included,
   * becomes the row text.
   */
  private void parseWordLine(String line)
  {
    int start = line.indexOf("[");

    int end = line.indexOf("]", start);
    int wordStart = end + 1;
    if (start <= end)
    {
      String temp = line.substring(start + 1, end);
      // Brackets without a colon are ignored silently.
      if ((TextUtils.isEmpty(temp)) || (temp.indexOf(":") == -1)){
        return; 
      }
      start = 0;
      end = temp.indexOf(":");
      if (start <= end)
      {
        String minute = temp.substring(start, end);
        String second;
        String millis;
        // With a dot, the seconds lie between ':' and '.', and the fraction is the rest of the
        // bracket.
        if (temp.indexOf(".", end) != -1)
        {
          start = end + 1;
          end = temp.indexOf(".", end);
          if (start > end) {
            return;
          }
          second = temp.substring(start, end);
          millis = temp.substring(end + 1);
        }
        else
        {
          // Without a dot, exactly two characters after ':' are taken, so "[01:05]" gives 05; a
          // shorter form like "[1:5]" throws here, outside the try below, and fails the whole
          // parse.
          second = temp.substring(end + 1, end + 3);
          millis = "0"; 
        }
        // Number format errors only drop this row; the parse goes on.
        try
        {
          int m = Integer.parseInt(minute);
          int s = Integer.parseInt(second);
          int ms = Integer.parseInt(millis);
          String word = line.substring(wordStart);
          // Rows with a negative part or no text after the bracket are dropped.
          if ((m >= 0) && (s >= 0) && (ms >= 0) && (!TextUtils.isEmpty(word)))
          {
            // The fraction counts as hundredths: [01:02.03] gives 60000 + 2000 + 30 = 62030 ms.
            // A three-digit fraction counts as milliseconds.
            this.rowStartTimes[this.rowCount] = (m * 60 * 1000 + s * 1000          + (millis.length() == 3 ? ms : ms * 10));
            this.words[this.rowCount] = splitWords(word);
            // rowCount advances only for accepted rows, so it never exceeds the line count.
            this.rowCount += 1;
          }
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        	return;
        }
      }
    }
  }

  private boolean isTagLine(String line)
  {
    if (TextUtils.isEmpty(line))
    {
      return false;
    }
    // The whole line must be a bracket containing one of these keys followed by ':'.
    String regStr = "\\[.*(id\\:|ar\\:|ti\\:|by\\:|hash\\:|total\\:|sign\\:|offset\\:|al\\:|re\\:|ve\\:).*]";
    // Lines with two or more ']' are treated as timed rows, e.g. "[ar:x][00:01.00]y".
    return (line.matches(regStr)) && (!line.matches("(.*].*){2,}"));

  }

  // Uses the BOM if present, otherwise probes for a UTF-8 multi-byte sequence; falls back to GBK
  public static String detectCharset(byte[] source) {
	    String charset = "GBK";
	    byte[] first3Bytes = new byte[3];
	    try {
	      boolean checked = false;
	      BufferedInputStream bis =new BufferedInputStream(new ByteArrayInputStream(source));
	      // Empty input returns GBK at once.
	      int read = bis.read(first3Bytes, 0, 3);
	      if (read == -1) {
	        return charset;
		}
	      // Bytes are signed in Java, so -1, -2 mean FF FE and -17, -69, -65 mean EF BB BF.
	      if (first3Bytes[0] == -1 && first3Bytes[1] == -2) {
	        charset = "UTF-16LE";
	        checked = true;
	      } else if (first3Bytes[0] == -2 && first3Bytes[1] == -1) {
	        charset = "UTF-16BE";
	        checked = true;
	      } else if (first3Bytes[0] == -17 && first3Bytes[1] == -69 && first3Bytes[2] == -65) {
	        charset = "UTF-8";
	        checked = true;
	      }
	      if (!checked) {
	        bis.close();
	        // Reopened so the scan starts again from the first byte.
	        bis = new BufferedInputStream(new ByteArrayInputStream(source));
	        while ((read = bis.read()) != -1) {
	          // Bytes of 240 or more stop the scan and leave GBK.
	          if (read >= 240) {
	            break;
			}
	          // A continuation byte with no lead byte stops the scan and leaves GBK.
	          if ((128 <= read) && (read <= 191)) {
	            break;
			}
	          if ((192 <= read) && (read <= 223)) {
	            read = bis.read();
	          } else {
	            // plain ASCII byte, keep scanning
	            if (224 > read || read > 239) {
	              continue;
	            }
	            // A lead from 224 to 239 followed by two bytes from 128 to 191 is the first full
	            // sequence that selects UTF-8.
	            read = bis.read();
	            if ((128 <= read) && (read <= 191)) {
	              read = bis.read();
	              if ((128 <= read) && (read <= 191)) {
	                charset = "UTF-8";
	                break;
	              }
	            }else    break;
	          }
	          // A two-byte lead with a valid follower keeps scanning without deciding UTF-8.
	          if ((128 <= read) && (read <= 191)) {
	            continue;
	          }
	          break;
	        }
	      }
	      bis.close();
	    } catch (Exception localException) {
	    }
	    // If the scan throws, the charset chosen so far is returned.
	    return charset;
	  }

  
  // Shell sort of the rows by start time
  private void sortRows()
  {
    // Equals rowCount after trimming, so the sentinel at index rowCount is never moved.
    int len = this.words.length;
    int h = 1;
    // Gaps follow 1, 4, 13, 40 and so on; with len 14, h grows 1 to 4 to 13, then stops because 13
    // > 14 / 3 = 4.
    while (h <= len / 3){
      h = h * 3 + 1;
    }
    while (h >= 1){
      for (int i = h; i < len; i++)
      {
        long time1 = this.rowStartTimes[i];
        String[] sub1 = this.words[i];
        int temp = i;
        // Each start time moves together with its row's words so the pairs stay aligned.
        for (; (temp - h >= 0) && (this.rowStartTimes[(temp - h)] > time1); temp -= h)
        {
          this.rowStartTimes[temp] = this.rowStartTimes[(temp - h)];
          this.words[temp] = this.words[(temp - h)];
        }
        this.rowStartTimes[temp] = time1;
        this.words[temp] = new String[sub1.length];
        for (int j = 0; j < sub1.length; j++){
          this.words[temp][j] = sub1[j];
        }
      }
      // Shrinks the gap 13, 4, 1, then 0, which ends the loop.
      h = (h - 1) / 3;
    }
  }

  /**
   * Each UTF-16 char becomes its own word, so "abc" gives a, b and c; empty text gives one empty
   * word.
   */
  private String[] splitWords(String words)
  {
    String[] wordsList;
     if (TextUtils.isEmpty(words))
    {
      wordsList = new String[]{""};
    }
    else
    {
      int wordCount = words.length();
      wordsList = new String[wordCount];
      for (int i = 0; i < wordCount; i++)
      {
        wordsList[i] = String.valueOf(words.charAt(i));
      }
    }
     
    return wordsList;
  }

  private void computeTimings()
  {
    // Shadows the field with the same value, since words was trimmed to rowCount.
    int rowCount = this.words.length;
    this.wordDurations = new long[rowCount][];
    for (int row = 0; row < rowCount; row++)
    {
      // The last row runs to the sentinel, so its duration is always 10000 ms.
      long duration = this.rowStartTimes[(row + 1)] - this.rowStartTimes[row];
      this.rowDurations[row] = duration;
      int wordCount = this.words[row].length;
      this.wordStartTimes[row] = new long[wordCount + 1];
      this.wordDurations[row] = new long[wordCount + 1];
      for (int word = 0; word < wordCount; word++)
      {
        // Starts are relative to the row start and use integer division; 1000 ms over 3 chars
        // gives 0, 333 and 666, and the 1 ms remainder goes unassigned.
        this.wordStartTimes[row][word] = (word * (duration / wordCount));
        this.wordDurations[row][word] = (duration / wordCount);
      }
      // The extra slot marks the row end at the full duration, with zero length.
      this.wordStartTimes[row][wordCount] = duration;
      this.wordDurations[row][wordCount] = 0L;
    }
  }

}
