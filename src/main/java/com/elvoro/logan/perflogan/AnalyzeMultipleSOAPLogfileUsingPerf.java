/*
 * Rebuilds timed SOAP call sequences from one or more server log files and reports average times
 * per step. FileLogHandler pairs each log line with a timestamp line, or with itself, and hands
 * the pair to the first of three pattern handlers that accepts it. Entering lines open a
 * per-thread record in the static map opis, keyed by file prefix and thread id. Guid lines attach
 * a process guid to that open record, and leaving lines either close a nested call or, for the
 * outermost call, move the record into the static map pis, grouped by guid. Once a group with a
 * non-empty guid holds ten handleSessionEvent calls, JPMC6DocProcessInfoHandler checks it against
 * an expected step script and adds its times to running totals, which output prints as
 * comma-separated averages. handleMultiFiles interleaves several files by always advancing the one
 * whose last handled line has the smallest adjusted time; each FileLogHandler needs its settings,
 * prefix and handler before initial, and initial before handleNext.
 */
package com.elvoro.logan.perflogan;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AnalyzeMultipleSOAPLogfileUsingPerf{
	/**
	 * One nested call inside an outermost call record. type is the method name from the entering
	 * line, and includes holds the calls entered while this one was still open. left becomes true
	 * and timeUsed is set when a leaving line of the same type closes it.
	 */
	public static class EnterLeaving{
		private  String type;
		private  List<EnterLeaving> includes;
		private boolean left;
		private int timeUsed;
		
		
		public boolean isLeft() {
			return left;
		}
		public void setLeft(boolean left) {
			this.left = left;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		/**
		 * Creates the list on first access, so insertEnterLeaving and the recursive walkers can
		 * use it without a null check. A node with no children returns an empty list, which the
		 * walkers simply pass over.
		 */
		public List<EnterLeaving> getIncludes() {
			if(includes==null)
			{
				includes=new ArrayList<AnalyzeMultipleSOAPLogfileUsingPerf.EnterLeaving>();
			}
			return includes;
		}
		public void setIncludes(List<EnterLeaving> includes) {
			this.includes = includes;
		}
		public int getTimeUsed() {
			return timeUsed;
		}
		public void setTimeUsed(int timeUsed) {
			this.timeUsed = timeUsed;
		}
		@Override
		public String toString() {
			// Renders the subtree recursively: the children print between this node's enter and
			// leave lines through the list's own toString.
			return "enter "+type+"\r\n"+includes+"leave "+type+" in "+timeUsed+" ms\r\n";
		}
		
	}
	/**
	 * One outermost call on one thread of one log file. It is created by the first entering line
	 * for that thread, gets its guid from a guid line, and is closed when a leaving line of the
	 * same type arrives. enteringTime and leavingTime hold adjusted log times, while timeUsed is
	 * the duration read from the leaving line itself.
	 */
	public static class OneHandleProcessInfo implements Comparable{
	private String logSrc;
	private String type;
	private String threadid;
	private String psguid;
	private List<EnterLeaving> includes;
	private int timeUsed;
	private long enteringTime;
	private long leavingTime;
	
	public String getLogSrc() {
		return logSrc;
	}
	public void setLogSrc(String logSrc) {
		this.logSrc = logSrc;
	}
	public long getEnteringTime() {
		return enteringTime;
	}
	public void setEnteringTime(long enteringTime) {
		this.enteringTime = enteringTime;
	}
	public long getLeavingTime() {
		return leavingTime;
	}
	public void setLeavingTime(long leavingTime) {
		this.leavingTime = leavingTime;
	}
	public int getTimeUsed() {
		return timeUsed;
	}
	public void setTimeUsed(int timeUsed) {
		this.timeUsed = timeUsed;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getThreadid() {
		return threadid;
	}
	
	public void setThreadid(String threadid) {
		this.threadid = threadid;
	}
	public String getPsguid() {
		return psguid;
	}
	public void setPsguid(String psguid) {
		this.psguid = psguid;
	}
	public List<EnterLeaving> getIncludes() {
		if(includes==null)
		{
			includes=new ArrayList<AnalyzeMultipleSOAPLogfileUsingPerf.EnterLeaving>();
		}
		return includes;
	}
	public void setIncludes(List<EnterLeaving> includes) {
		this.includes = includes;
	}
	@Override
	public String toString() {
		return "\r\nOneHandleProcessInfo [logSrc=" + logSrc + ", threadid="
				+ threadid + ", psguid=" + psguid + ", enteringTime="
				+ enteringTime + ", type=" + type + ", timeUsed=" + timeUsed
				+ ", includes=" + "]";
	}
	
	/**
	 * Sorting by this puts calls in ascending enteringTime order, taken from the difference of the
	 * two times. handleProcess relies on that order to match the calls against its expected
	 * script.
	 */
	@Override
	public int compareTo(Object o) {
		return (int)(this.enteringTime-((OneHandleProcessInfo)o).enteringTime);
	}
	
	
	}
	/**
	 * Groups the closed outermost calls that share one psguid, from any file or thread.
	 * LeavingPatternHandler appends to processes and sets finished, and the whole object is then
	 * passed to handleProcess.
	 */
	public static class ProcessInfo {
	private String psguid;
	private long beginTime;
	private long endTime;
	private int totalTimeUsed;
	private int totalElapsedTime;
	private List<OneHandleProcessInfo> processes;
	private boolean finished;
	
	
	public boolean isFinished() {
		return finished;
	}
	public void setFinished(boolean finished) {
		this.finished = finished;
	}
	public String getPsguid() {
		return psguid;
	}
	public void setPsguid(String psguid) {
		this.psguid = psguid;
	}
	public long getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}
	public long getEndTime() {
		return endTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	public int getTotalTimeUsed() {
		return totalTimeUsed;
	}
	public void setTotalTimeUsed(int totalTimeUsed) {
		this.totalTimeUsed = totalTimeUsed;
	}
	public int getTotalElapsedTime() {
		return totalElapsedTime;
	}
	public void setTotalElapsedTime(int totalElapsedTime) {
		this.totalElapsedTime = totalElapsedTime;
	}
	public List<OneHandleProcessInfo> getProcesses() {
		if(processes==null)
		{
			processes=new ArrayList<AnalyzeMultipleSOAPLogfileUsingPerf.OneHandleProcessInfo>();
		}
		return processes;
	}
	public void setProcesses(List<OneHandleProcessInfo> processes) {
		this.processes = processes;
	}
	@Override
	public String toString() {
		return "ProcessInfo [psguid=" + psguid + ", beginTime=" + beginTime
				+ ", endTime=" + endTime + ", totalTimeUsed=" + totalTimeUsed
				+ ", totalElapsedTime=" + totalElapsedTime + ", processes="
				+ processes + ", finished=" + finished + "]";
	}

	}
	/**
	 * Consumer of completed process groups: handleProcess is called once per group while the logs
	 * are being read, and output is called once after all files are done.
	 */
	public interface ProcessInfoHandler {
	void handleProcess(ProcessInfo pi);
	void output(String filename);
	}
	/**
	 * Checks each completed process against a fixed twelve-step call script. For each step it
	 * accumulates summed durations by category and the time span of image calls. Processes that
	 * deviate from the script are reported and left out of the totals.
	 */
	public static class JPMC6DocProcessInfoHandler implements ProcessInfoHandler {
	
	/**
	 * Field initializers run before this body even though they appear further down, so the
	 * category and step tables already exist when the three accumulators are sized. Each
	 * accumulator gets one row per step and one column per category.
	 */
	public JPMC6DocProcessInfoHandler() {
			
	       typeTimes= new int[pageDetailTypes.length][typeCalculateDetails.length];
	       outMostTypeTimes= new int[pageDetailTypes.length][outMostOnlyTypeCalculateDetails.length];
	       realElapseTime= new int[pageDetailTypes.length][elapseTime.length];
	}
	/**
	 * Number of processes added to the totals; output divides every sum by it to get per-process
	 * averages.
	 */
	private int begunAndEnded=0;
	/**
	 * Works on per-process scratch arrays and merges them into the fields only after the whole
	 * script has matched. A process that fails part-way therefore leaves the totals unchanged.
	 */
	public void handleProcess(ProcessInfo pi) {
		// Sorting by enteringTime lets the script be matched with one forward iterator. Calls from
		// different files are compared on their adjusted times.
		Collections.sort(pi.getProcesses());
		int[][] typeTimes= new int[pageDetailTypes.length][typeCalculateDetails.length];
	    int[][] outMostTypeTimes= new int[pageDetailTypes.length][outMostOnlyTypeCalculateDetails.length];
		Iterator<OneHandleProcessInfo> ite=pi.getProcesses().iterator();
		boolean handled=true;
		// For each step and elapsed-time category, these hold the earliest entering time and the
		// latest leaving time of the matching calls; zero means no call has been seen yet.
		long[][] elapseTimeBegin=		new long[pageDetailTypes.length][elapseTime.length];
		long[][] elapseTimeEnd=		new long[pageDetailTypes.length][elapseTime.length];


	    // walk the sorted calls step by step, expecting them in the order of pageDetailTypes
	    for(int i=0;i<pageDetailTypes.length;i++)
	    {
	    	// Each expected call consumes exactly one actual call, so step i receives the times of
	    	// pageDetailTypes[i].length consecutive calls. Any calls left over after the last step
	    	// are not checked.
	    	for(int j=0;j<pageDetailTypes[i].length;j++)
	    	{
	    		if(ite.hasNext())
	    		{
	    			OneHandleProcessInfo opi=ite.next();
	    			// Times are added before the type check, so on a mismatch they stay in the
	    			// discarded scratch arrays. The first table also counts nested calls, while
	    			// the outermost table counts only the call itself.
	    			AnalyzeMultipleSOAPLogfileUsingPerf.calculateTimes(typeCalculateDetails,typeTimes[i],opi,false);
	    			AnalyzeMultipleSOAPLogfileUsingPerf.calculateTimes(outMostOnlyTypeCalculateDetails,outMostTypeTimes[i],opi,true);
	    			AnalyzeMultipleSOAPLogfileUsingPerf.calculateElapseTimes(elapseTime,elapseTimeBegin[i],elapseTimeEnd[i],opi);	    			
	    			// A type mismatch is tolerated only when both the actual and the expected name
	    			// end in Image, so getDocumentPageImage and getAutographImage may swap places.
	    			// Any other mismatch abandons the process.
	    			if(!opi.getType().equals(pageDetailTypes[i][j]))
	    					{
	    				       if(!opi.getType().endsWith("Image")||!pageDetailTypes[i][j].endsWith("Image"))
	    				       {
	    				    	          System.err.println("error in get Detail:opi.getType()"+ opi.getType()+"pageDetailTypes["+i+"]["+j+"]"+ pageDetailTypes[i][j]);
	    				    	          System.err.println(pi);
	    				    	          handled=false;
	    				    	          break;
	    				       }
	    					}

	    				
	    			}
	    		else
	    		{
    		          // Running out of calls before the script ends also abandons the process: the
    		          // group reached ten session events but lacks some expected call.
    		          System.out.println("error in get Detail");
	    		          System.err.println(pi);
	    		          handled=false;
	    		          break;
	    			
	    		}
	    		
	    	}
	    	// Carries the inner break out of the step loop as well.
	    	if(!handled)
	    	{
	           break;
	    	}
	    }
	    
	    if(handled)
	    {
	    	// Counted only for matched processes, which keeps it equal to the number of processes
	    	// inside the sums.
	    	this.begunAndEnded++;
	    	for(int j=0;j<typeTimes.length;j++)
	    	{
	    		for(int k=0;k<typeTimes[j].length;k++)
	    		{
	    			this.typeTimes[j][k]+=typeTimes[j][k];
	    		}
	    	}
	    	for(int j=0;j<outMostTypeTimes.length;j++)
	    	{
	    		for(int k=0;k<outMostTypeTimes[j].length;k++)
	    		{
	    			this.outMostTypeTimes[j][k]+=outMostTypeTimes[j][k];
	    		}
	    	}
	    	for(int j=0;j<realElapseTime.length;j++)
	    	{
	    		for(int k=0;k<realElapseTime[j].length;k++)
	    		{
	    			// Each step adds the span of its image calls, last leaving time minus first
	    			// entering time. A step with no matching call adds 0.
	    			realElapseTime[j][k]+=(int)(elapseTimeEnd[j][k]-elapseTimeBegin[j][k]);
	    		}
	    	}
	    

	    }
		
		
	}

	

	/**
	 * Prints a CSV table to standard output: a header row of category names, then one row per step
	 * label with integer averages over begunAndEnded. When no process matched, only the count is
	 * printed, so no division by zero happens.
	 */
	public void output(String filename){
		System.out.println("begunAndEnded:"+begunAndEnded);
		if(begunAndEnded>0)
		{
			
			System.out.print("steps");
	        for(int j=0;j<typeCalculateDetails.length;j++)
	        {
	        		// Column titles come from [j][0][0], the single name in each category's first
	        		// sub-array.
	        		System.out.print(","+typeCalculateDetails[j][0][0]);
	        }
	        for(int j=0;j<outMostOnlyTypeCalculateDetails.length;j++)
	        {
	        		System.out.print(","+outMostOnlyTypeCalculateDetails[j][0][0]);
	        		// Only categories flagged in outMostOnlyNeedsOtherAvg get a second, per-call
	        		// average column.
	        		if(outMostOnlyNeedsOtherAvg[j])
	        		{
	        			System.out.print(","+"avg "+outMostOnlyTypeCalculateDetails[j][0][0]);
	        		}
	        }
	        for(int j=0;j<elapseTime.length;j++)
	        {
	        		System.out.print(","+elapseTime[j][0][0]);
	        }
	       	System.out.println();

	        // Rows are indexed through steps, which has the same twelve entries as
	        // pageDetailTypes, so row i of each accumulator lines up with label i.
	        for(int i=0;i<steps.length;i++)
	        {
	        	System.out.print(steps[i]);
	            for(int j=0;j<typeCalculateDetails.length;j++)
	            {
	            		// Integer division truncates: a total of 1001 ms over 2 processes prints
	            		// 500.
	            		System.out.print(","+typeTimes[i][j]/begunAndEnded);
	            }
	            for(int j=0;j<outMostOnlyTypeCalculateDetails.length;j++)
	            {
	            	System.out.print(","+outMostTypeTimes[i][j]/begunAndEnded);
	            	if(outMostOnlyNeedsOtherAvg[j])
	            	{
	            		// For flagged categories, the step's total is divided by the number of
	            		// processes and by the expected number of calls in that step. Example:
	            		// step index 4 expects 36 page images, so 7200 ms over 2 processes prints
	            		// 7200/(2*36) = 100.
	            		System.out.print(","+outMostTypeTimes[i][j]/(begunAndEnded*outMostOnlyTypeCounts[j][i]));
	            	}
	            }
	            for(int j=0;j<elapseTime.length;j++)
	            {
	            	System.out.print(","+realElapseTime[i][j]/begunAndEnded);
	            }
	        	System.out.println();
			}
		}
	}
	
	/**
	 * Each category has the shape {{name},{regex,...}}. A call adds its timeUsed to a category
	 * when its type fully matches any of the regexes, and it can add to several categories. These
	 * tables are applied to the outermost call and, recursively, to every nested call; [.] stands
	 * for a literal dot.
	 */
	private String[][][] typeCalculateDetails={{{"dbTime"},{"loadTX","storeTX"}},
			{{"DETime"},{"ExtractAction[.]complete","RenderAction[.]complete","CustomizeAction[.]complete","BindAction[.]complete","FlattenAction[.]complete"}},
			{{"DisplayTime"},{"OnlineController[.]displayPage"}}
			};

	/**
	 * Categories counted only on the outermost call of each record. The pattern .* matches every
	 * type, so Total SOAP Time sums all outermost durations of a step.
	 */
	private String[][][] outMostOnlyTypeCalculateDetails={
			{{"Total SOAP Time"},{".*"}},
			{{"AWS Time"},{"AwsSOAPBindingImpl.createTransaction","AwsSOAPBindingImpl.startSession","AwsSOAPBindingImpl.transactionStatusReportForGuid","AwsSOAPBindingImpl.updateTransaction","AwsSOAPBindingImpl.handleSessionEvent","AwsSOAPBindingImpl.getAttributes",""}},
			{{"Image Time"},{"AwsSOAPBindingImpl.getDocumentPageImage"}},
			{{"Signed Image Time"},{"AwsSOAPBindingImpl.getAutographImage"}}
	

			};
	/**
	 * Measures a wall-clock span rather than summed durations. The regex covers both kinds of
	 * image call, and calculateElapseTimes records the first entry and last exit per step.
	 */
	private String[][][] elapseTime={
	{{"Image Eplased Time"},{"AwsSOAPBindingImpl[.].+Image"}}
	};
	/**
	 * Parallel to outMostOnlyTypeCalculateDetails; the true value at index 2 adds a per-call
	 * average column for Image Time. The divisors in outMostOnlyTypeCounts row 2 equal the number
	 * of getDocumentPageImage entries in each pageDetailTypes row, such as 5 and 36 for step
	 * indices 3 and 4.
	 */
	private boolean[] outMostOnlyNeedsOtherAvg={false,false,true,false};
	// per outmost type and step: number of calls the extra average is divided by
	private int[][] outMostOnlyTypeCounts={{1,1,1,1,1,1,1,1,1,1,1,1},
			                                               {1,1,1,1,1,1,1,1,1,1,1,1},
			                                               {1,1,1, 5, 36, 3, 2, 2, 2, 2, 1, 1},
			                                               {1,1,1,1,1,1,1,1,1,1,1,1}
	};
	
	
	/**
	 * Row labels for output, one per pageDetailTypes entry. They are already wrapped in double
	 * quotes, so commas inside them stay within one CSV field.
	 */
	private String[] steps={"\"CreateTransaction\"",
	           "\"StartSession(show EsignDisclosureEnglish_en_US_)\"",
	           "\"FirstSignature(Checkbox Checked, Signed)\"",
	           "\"Accept(1)(Accepted, show ABSF_en_US)\"",
	           "\"Accept(2)(36 images)(Accepted, show RulesAndRegulations_en_US)\"",
	           "\"Accept(3)(Accepted, show ratesSheet_en_US)\"",
	           "\"Accept(4)(Accepted, show DCOC_en_US_)\"",
	           "\"SecondSignature(Checkbox checked, Signed)\"",
	           "\"Accept(5)(Accepted, show SIGCARD_en_US_)\"",
	           "\"ThirdSignature(Checkbox Checked, Signed)\"",
	           "\"Accept(6)(Accepted, show Confirmation Page)\"",
	           "\"Finalize(Accept) \""};
	
	/**
	 * The expected script: row i lists the outermost call types of step i in entering-time order.
	 * Its ten handleSessionEvent entries match the ten-event threshold that marks a process
	 * finished, so a finished process has exactly the session events the script needs.
	 */
	private String[][] pageDetailTypes={{"AwsSOAPBindingImpl.createTransaction"},
			{"AwsSOAPBindingImpl.startSession","AwsSOAPBindingImpl.getDocumentPageImage"},
			{"AwsSOAPBindingImpl.transactionStatusReportForGuid","AwsSOAPBindingImpl.updateTransaction","AwsSOAPBindingImpl.handleSessionEvent","AwsSOAPBindingImpl.getDocumentPageImage","AwsSOAPBindingImpl.getAutographImage"},
			{"AwsSOAPBindingImpl.handleSessionEvent","AwsSOAPBindingImpl.getDocumentPageImage","AwsSOAPBindingImpl.getDocumentPageImage","AwsSOAPBindingImpl.getDocumentPageImage","AwsSOAPBindingImpl.getDocumentPageImage","AwsSOAPBindingImpl.getDocumentPageImage"},
			{"AwsSOAPBindingImpl.handleSessionEvent","AwsSOAPBindingImpl.getDocumentPageImage","AwsSOAPBindingImpl.getDocumentPageImage","AwsSOAPBindingImpl.getDocumentPageImage","AwsSOAPBindingImpl.getDocumentPageImage",
			"AwsSOAPBindingImpl.getDocumentPageImage","AwsSOAPBindingImpl.getDocumentPageImage","AwsSOAPBindingImpl.getDocumentPageImage","AwsSOAPBindingImpl.getDocumentPageImage","AwsSOAPBindingImpl.getDocumentPageImage",
			"AwsSOAPBindingImpl.getDocumentPageImage","AwsSOAPBindingImpl.getDocumentPageImage","AwsSOAPBindingImpl.getDocumentPageImage","AwsSOAPBindingImpl.getDocumentPageImage","AwsSOAPBindingImpl.getDocumentPageImage",
			"AwsSOAPBindingImpl.getDocumentPageImage","AwsSOAPBindingImpl.getDocumentPageImage","AwsSOAPBindingImpl.getDocumentPageImage","AwsSOAPBindingImpl.getDocumentPageImage","AwsSOAPBindingImpl.getDocumentPageImage",
			"AwsSOAPBindingImpl.getDocumentPageImage","AwsSOAPBindingImpl.getDocumentPageImage","AwsSOAPBindingImpl.getDocumentPageImage","AwsSOAPBindingImpl.getDocumentPageImage","AwsSOAPBindingImpl.getDocumentPageImage",
			"AwsSOAPBindingImpl.getDocumentPageImage","AwsSOAPBindingImpl.getDocumentPageImage","AwsSOAPBindingImpl.getDocumentPageImage","AwsSOAPBindingImpl.getDocumentPageImage","AwsSOAPBindingImpl.getDocumentPageImage",
			"AwsSOAPBindingImpl.getDocumentPageImage","AwsSOAPBindingImpl.getDocumentPageImage","AwsSOAPBindingImpl.getDocumentPageImage","AwsSOAPBindingImpl.getDocumentPageImage","AwsSOAPBindingImpl.getDocumentPageImage",
			"AwsSOAPBindingImpl.getDocumentPageImage","AwsSOAPBindingImpl.getDocumentPageImage"},
			{"AwsSOAPBindingImpl.handleSessionEvent","AwsSOAPBindingImpl.getDocumentPageImage","AwsSOAPBindingImpl.getDocumentPageImage","AwsSOAPBindingImpl.getDocumentPageImage"},
			{"AwsSOAPBindingImpl.handleSessionEvent","AwsSOAPBindingImpl.getDocumentPageImage","AwsSOAPBindingImpl.getDocumentPageImage"},
			   {"AwsSOAPBindingImpl.transactionStatusReportForGuid","AwsSOAPBindingImpl.updateTransaction","AwsSOAPBindingImpl.handleSessionEvent","AwsSOAPBindingImpl.getDocumentPageImage","AwsSOAPBindingImpl.getDocumentPageImage","AwsSOAPBindingImpl.getAutographImage"},
			        {"AwsSOAPBindingImpl.handleSessionEvent","AwsSOAPBindingImpl.getDocumentPageImage","AwsSOAPBindingImpl.getDocumentPageImage"} ,
			        {"AwsSOAPBindingImpl.transactionStatusReportForGuid","AwsSOAPBindingImpl.updateTransaction","AwsSOAPBindingImpl.handleSessionEvent","AwsSOAPBindingImpl.getDocumentPageImage","AwsSOAPBindingImpl.getAutographImage"
			,"AwsSOAPBindingImpl.getDocumentPageImage"},
			   {"AwsSOAPBindingImpl.handleSessionEvent"},
			   {"AwsSOAPBindingImpl.handleSessionEvent"}
	};
   /**
    * Running sums across all matched processes, with the same shapes as the scratch arrays in
    * handleProcess. realElapseTime holds summed spans rather than durations.
    */
   private int[][] typeTimes;
   private int[][] outMostTypeTimes;
   private int[][] realElapseTime;
   }
	/**
	 * Base class for the three line recognizers. meet decides whether a (time line, detail line)
	 * pair belongs to this handler, handle updates the shared maps, and getSystemTime reads the
	 * numeric timestamp group. prefix and adjustTime are copied from the owning FileLogHandler.
	 */
	public static abstract class PatternHandler
	{
		
		
		public long getAdjustTime() {
			return adjustTime;
		}
		public void setAdjustTime(long adjustTime) {
			this.adjustTime = adjustTime;
		}
		private String prefix;
		private int gcSystemTime;
		private String pattern;
		private String timePattern;
		private long adjustTime;
		
		public String getPrefix() {
			return prefix;
		}
		public void setPrefix(String prefix) {
			this.prefix = prefix;
		}
		/**
		 * Reads the number in group gcSystemTime of the detail line and adds adjustTime; for
		 * example, 1000 with adjustTime 223 gives 1223. A negative group index means the format
		 * has no such group, and 0 is returned without adjustment. This must only be called on
		 * lines that meet accepted, because reading a group from a failed match throws.
		 */
		public  long getSystemTime(String srcTime,String srcDetail)
		{
			 Matcher mt=getMatcher(srcTime,srcDetail);
			 if(gcSystemTime>=0&&mt.groupCount()>=gcSystemTime)
			 {
				 long time=Long.parseLong(mt.group(gcSystemTime));
					 
				 return time+this.adjustTime;
			 }
			 return 0;
			 
		}
		public int getGcSystemTime() {
			return gcSystemTime;
		}

		public void setGcSystemTime(int gcSystemTime) {
			this.gcSystemTime = gcSystemTime;
		}

		public String getPattern() {
			return pattern;
		}
		public String getTimePattern() {
			return timePattern;
		}
		public void setPattern(String pattern) {
			this.pattern = pattern;
		}
		public void setTimePattern(String timePattern) {
			this.timePattern = timePattern;
		}
		public abstract void handle(ProcessInfoHandler pih,String srcTime,String srcDetail);
		/**
		 * Both patterns must match in full: the detail pattern against the detail line, and the
		 * time pattern against the time line. The time line is either the previous line or the
		 * same line, depending on timeInSeprateLine.
		 */
		public boolean meet(String srcTime,String srcDetail)
		{
			if(meets(srcDetail,this.getPattern())&&meets(srcTime,this.getTimePattern()))
			{
				return true;
			}
			else
			{
				 return false;
			}
		}
		/**
		 * Recompiles the pattern and runs matches() so that the groups can be read by the caller.
		 * Only srcDetail is matched.
		 */
		public Matcher getMatcher(String srcTime,String srcDetail)
		{
			 Pattern pt=Pattern.compile(this.getPattern());
			 Matcher mt=pt.matcher(srcDetail);
			 mt.matches();
			 return mt;
			 
		}
		
}
	/**
	 * Open outermost calls, keyed by prefix + "_" + thread id. The map is shared by all files and
	 * handlers, so each file's prefix keeps equal thread ids from different files apart. An entry
	 * lives from its entering line until the matching leaving line.
	 */
	public static HashMap<String,OneHandleProcessInfo> opis=new HashMap<String, OneHandleProcessInfo>();
	/**
	 * Closed outermost calls grouped by psguid; the key "" collects calls that never saw a guid
	 * line. A group leaves this map when it is handed to the ProcessInfoHandler.
	 */
	public static HashMap<String,ProcessInfo> pis=new HashMap<String, ProcessInfo>();
	/**
	 * Adds el at the deepest level that is still open: while the last entry of a list has not yet
	 * left, it descends into that entry's children. Example: with A open and B open inside A, a
	 * new C becomes B's child; once B has left, C becomes A's next child instead.
	 */
	private static void insertEnterLeaving(List<EnterLeaving> includes,EnterLeaving el) {
		if(includes.size()>0)
		{
			 EnterLeaving lastEl=includes.get(includes.size()-1);
		     List<EnterLeaving> lastIncludes=lastEl.getIncludes();
		     if(lastEl.isLeft())
		     {
		    	 includes.add(el);
		     }
		     else
		     {
		    	 insertEnterLeaving(lastIncludes, el);
		     }
			
		}
		else
		{
		  includes.add(el);
		}
	}
	/**
	 * Closes the innermost open entry of the given type by following the chain of last entries
	 * that are still open. If the last entry at some level is already closed before a match is
	 * found, it prints an error and changes nothing. An empty list is ignored.
	 */
	private static void leftEnterLeaving(List<EnterLeaving> includes,String type,int timeUsed) {
		if(includes.size()>0)
		{
		     EnterLeaving lastEl=includes.get(includes.size()-1);
		     List<EnterLeaving> lastIncludes=lastEl.getIncludes();
		     if(lastEl.isLeft())
		     {
		    	 System.out.println("error not closed for type:"+type);
		     }
		     else
		     {
		    	 if(lastEl.getType().equals(type))
		    	 {
		    			lastEl.setLeft(true);
		    			lastEl.setTimeUsed(timeUsed);
		    	 }
		    	 else
		    	 {
		    		leftEnterLeaving(lastIncludes, type, timeUsed);
		    	 }
		     }
		}
		
	}
	/**
	 * Handles entering lines. The first one seen for a thread opens that thread's outermost
	 * record, and later ones arriving while the record is open become nested EnterLeaving entries.
	 */
	public static class EnteringPatternHandler extends PatternHandler
	{

		private int gcThreadId;

		private int gcType;
		/**
		 * gcThreadId and gcType are group indices into the detail pattern.
		 */
		public EnteringPatternHandler( String pattern,String timePattern,int gcThreadId,int gcType )
		{
			this.setPattern(pattern);
			this.setTimePattern(timePattern);
			this.gcThreadId=gcThreadId;
			this.gcType=gcType;
		}

		@Override
		public void handle(ProcessInfoHandler pih,String srcTime,String srcDetail) {
			Matcher mt=getMatcher(srcTime,srcDetail);
			 // groupCount counts the groups in the pattern rather than what matched, so this check
			 // only rejects patterns with fewer than two groups.
			 if(mt.groupCount()>=2)
			 {
				String threadid=mt.group(gcThreadId);
				 String type=mt.group(gcType);
				 OneHandleProcessInfo opi=opis.get(this.getPrefix()+"_"+threadid);
				 if(opi==null)
				 {
					 opi=new OneHandleProcessInfo();
					 // Only the outermost call gets an entering time. Nested entries carry just
					 // their type, and later their duration.
					 long time=getSystemTime(srcTime,srcDetail);
					 opi.setLogSrc(this.getPrefix());
					 opi.setEnteringTime(time);
					 opi.setType(type);
					 opi.setThreadid(threadid);
					 opis.put(this.getPrefix()+"_"+threadid, opi);
					 return;
				 }
				 else
				 {
					 EnterLeaving el=new EnterLeaving();
					 el.setType(type);
					 List<EnterLeaving> includes=opi.getIncludes();
					 insertEnterLeaving(includes,el);
				 }
			 }
		}

	

	}
    /**
     * Handles leaving lines. A type equal to the open record's type closes the whole record and
     * files it under its guid; any other type closes a nested entry.
     */
    public static class LeavingPatternHandler extends PatternHandler
    {



		private int gcThreadId;
	
		private int gcType;
		private int gcTimeUsed;
		public LeavingPatternHandler( String pattern,String timePattern,int gcThreadId,int gcType,int gcTimeUsed)
		{
			this.setPattern(pattern);
			this.setTimePattern(timePattern);
			this.gcThreadId=gcThreadId;
			this.gcType=gcType;
			this.gcTimeUsed=gcTimeUsed;
		}
		@Override
		public void handle(ProcessInfoHandler pih,String srcTime,String srcDetail) {
			 Matcher mt=getMatcher(srcTime,srcDetail);
		
			 if(mt.groupCount()>=2)
			 {
				 String threadid=mt.group(gcThreadId);
				 String type=mt.group(gcType);
				 // The duration is taken from the leaving line itself, not computed from
				 // timestamps.
				 int timeused =Integer.parseInt(mt.group(gcTimeUsed));
				 OneHandleProcessInfo opi=opis.get(this.getPrefix()+"_"+threadid);
				 if(opi==null)
				 {
					 System.out.println("error, not closed for type:"+type);
				 }
				 else
				 {
					 // Matching is by type only, so the record closes on the first leaving line of
					 // its outermost type.
					 if(type.equals(opi.getType()))
					 {
						 opi.setTimeUsed(timeused);
						 long time=getSystemTime(srcTime,srcDetail);
						 opi.setLeavingTime(time);
						 // Calls whose thread never logged a guid fall into the group keyed by the
						 // empty string.
						 if(opi.getPsguid()==null)
						 {
							 opi.setPsguid("");
						 }
						 ProcessInfo pi=pis.get(opi.getPsguid());
						 if(pi==null)
						 {
							 pi=new ProcessInfo();

							 pi.setPsguid(opi.getPsguid());
							 pis.put(opi.getPsguid(),pi);
						 }
						 pi.getProcesses().add(opi);

						 // Removing the record lets the thread's next entering line start a new
						 // outermost call.
						 opis.remove(this.getPrefix()+"_"+threadid);
						 // Recounts the session events over the whole group every time a call
						 // closes.
						 int i=0;
						 for(OneHandleProcessInfo process:pi.getProcesses())
						 {
							 if(process.getType().equals("AwsSOAPBindingImpl.handleSessionEvent"))
							 {
								 i++;
							 }
						 }
						 // a process counts as finished once ten session events were seen
						 if(i>=10)
						 {
							 pi.setFinished(true);
						 // A group under the empty guid is marked finished but stays in pis and is
						 // never handed on.
						 if(!pi.getPsguid().equals(""))
						 {
							 // The group is handed over at the close that brings the count to ten.
							 // After it is removed, later calls with the same guid start a fresh
							 // group.
							 pih.handleProcess(pi);
							 pis.remove(pi.getPsguid());
						 }
						 }

					 }
					 else
					 {
						 // Closes the matching nested entry and records its duration.
						 List<EnterLeaving> includes=opi.getIncludes();
						 leftEnterLeaving(includes,type,timeused);
					 }
						
				 }
			 }
		}

	}

    /**
     * Handles guid lines by attaching the guid to the thread's open outermost record. A guid line
     * on a thread with no open record only prints an error, and a later guid line for the same
     * record replaces the earlier guid.
     */
    public static class SOAPGetGuidPatternHandler extends PatternHandler
    {
       private int gcThreadId;
       private int gcGuid;
       
       
		public SOAPGetGuidPatternHandler( String pattern,String timePattern,int gcThreadId,int gcGuid)
		{
			this.setPattern(pattern);
			this.setTimePattern(timePattern);
			this.gcThreadId=gcThreadId;
			this.gcGuid=gcGuid;
		}

		@Override
		public void handle(ProcessInfoHandler pih,String srcTime,String srcDetail) {
			 Matcher mt=getMatcher(srcTime,srcDetail);

			 if(mt.groupCount()>=2)
			 {
				String threadid=mt.group(gcThreadId);
				 OneHandleProcessInfo opi=opis.get(this.getPrefix()+"_"+threadid);
				 if(opi==null)
				 {
					 System.out.println("error in get threadid:"+mt.group(gcThreadId)+" guid:"+mt.group(gcGuid));
				 }
				 else
				 {
					 opi.setPsguid(mt.group(gcGuid));
				 }
			 }
		}

	}

    /**
     * Reads one log file lazily. initial, and then each handleNext, consume lines until a handler
     * accepts one, leaving handledLogTime at that line's adjusted time so handleMultiFiles can
     * choose which file to advance. The eph, lph and guidph settings configure the entering,
     * leaving and guid handlers; the Gc fields are regex group indices.
     */
    public static class FileLogHandler
    {

    	/**
    	 * Milliseconds added to every time read from this file, used to line up the clocks of
    	 * different files. It is copied into the handlers by initial, so changing it afterwards
    	 * has no effect.
    	 */
    	private long timeAdjust;
    	/**
    	 * When true, the time pattern is tested against the line before the detail line; when
    	 * false, both patterns see the same line.
    	 */
    	private boolean timeInSeprateLine;
	    private ProcessInfoHandler pih;
	    private String logFile;
	    private String prefix;
		private String ephPattern;
	    private String ephTimePattern;
	    private int ephGcThreadId;
	    private int ephGcTypeId;
	    private int ephGcSystemTime;

	    private String lphPattern;
	    private String lphTimePattern;
	    private int lphGcThreadId;
	    private int lphGcTypeId;
	    private int lphGcSystemTime;
	    private int lphGcTimeUsed;

	    private String guidphPattern;
	    private String guidphTimePattern;
	    private int guidphGcThreadId;
	    private int guidphGcGuid;
	    private int guidphGcSystemTime;


	   
	    /**
	     * Set once the reader reaches end of file, or when the file does not exist.
	     */
	    private boolean finished;
	    

		public long getTimeAdjust() {
			return timeAdjust;
		}
		public void setTimeAdjust(long timeAdjust) {
			this.timeAdjust = timeAdjust;
		}
		public boolean isTimeInSeprateLine() {
			return timeInSeprateLine;
		}
		public void setTimeInSeprateLine(boolean timeInSeprateLine) {
			this.timeInSeprateLine = timeInSeprateLine;
		}
		public ProcessInfoHandler getPih() {
			return pih;
		}
		public void setPih(ProcessInfoHandler pih) {
			this.pih = pih;
		}

		public boolean isFinished() {
			return finished;
		}

		public int getEphGcSystemTime() {
			return ephGcSystemTime;
		}
		public void setEphGcSystemTime(int ephGcSystemTime) {
			this.ephGcSystemTime = ephGcSystemTime;
		}
		public int getLphGcSystemTime() {
			return lphGcSystemTime;
		}
		public void setLphGcSystemTime(int lphGcSystemTime) {
			this.lphGcSystemTime = lphGcSystemTime;
		}
		public int getLphGcTimeUsed() {
			return lphGcTimeUsed;
		}
		public void setLphGcTimeUsed(int lphGcTimeUsed) {
			this.lphGcTimeUsed = lphGcTimeUsed;
		}
		public int getGuidphGcSystemTime() {
			return guidphGcSystemTime;
		}
		public void setGuidphGcSystemTime(int guidphGcSystemTime) {
			this.guidphGcSystemTime = guidphGcSystemTime;
		}
		public String getLogFile() {
			return logFile;
		}
		public void setLogFile(String logFile) {
			this.logFile = logFile;
		}
		public String getPrefix() {
			return prefix;
		}
		public void setPrefix(String prefix) {
			this.prefix = prefix;
		}
		public String getEphPattern() {
			return ephPattern;
		}
		public void setEphPattern(String ephPattern) {
			this.ephPattern = ephPattern;
		}
		public String getEphTimePattern() {
			return ephTimePattern;
		}
		public void setEphTimePattern(String ephTimePattern) {
			this.ephTimePattern = ephTimePattern;
		}
		public int getEphGcThreadId() {
			return ephGcThreadId;
		}
		public void setEphGcThreadId(int ephGcThreadId) {
			this.ephGcThreadId = ephGcThreadId;
		}
		public int getEphGcTypeId() {
			return ephGcTypeId;
		}
		public void setEphGcTypeId(int ephGcTypeId) {
			this.ephGcTypeId = ephGcTypeId;
		}
		public String getLphPattern() {
			return lphPattern;
		}
		public void setLphPattern(String lphPattern) {
			this.lphPattern = lphPattern;
		}
		public String getLphTimePattern() {
			return lphTimePattern;
		}
		public void setLphTimePattern(String lphTimePattern) {
			this.lphTimePattern = lphTimePattern;
		}
		public int getLphGcThreadId() {
			return lphGcThreadId;
		}
		public void setLphGcThreadId(int lphGcThreadId) {
			this.lphGcThreadId = lphGcThreadId;
		}
		public int getLphGcTypeId() {
			return lphGcTypeId;
		}
		public void setLphGcTypeId(int lphGcTypeId) {
			this.lphGcTypeId = lphGcTypeId;
		}
		public String getGuidphPattern() {
			return guidphPattern;
		}
		public void setGuidphPattern(String guidphPattern) {
			this.guidphPattern = guidphPattern;
		}
		public String getGuidphTimePattern() {
			return guidphTimePattern;
		}
		public void setGuidphTimePattern(String guidphTimePattern) {
			this.guidphTimePattern = guidphTimePattern;
		}
		public int getGuidphGcThreadId() {
			return guidphGcThreadId;
		}
		public void setGuidphGcThreadId(int guidphGcThreadId) {
			this.guidphGcThreadId = guidphGcThreadId;
		}
		public int getGuidphGcGuid() {
			return guidphGcGuid;
		}
		public void setGuidphGcGuid(int guidphGcGuid) {
			this.guidphGcGuid = guidphGcGuid;
		}
		public int getLine() {
			return line;
		}
		public void setLine(int line) {
			this.line = line;
		}



		public FileLogHandler()
		{
		}


		
		/**
		 * For formats whose time group index is negative, this stays 0.
		 */
		public long getHandledLogTime()
		{
		    // The adjusted time of the last accepted line: getSystemTime has already added
		    // timeAdjust.
		    return handledLogTime;
		}
		// reads on until the next line one of the handlers accepts
		public void handleNext() throws Exception
		{
            // Shifts the window by one line, so a detail line is paired with the line before it;
            // in single-line mode prev is then overwritten with cur. This needs initial to have
            // opened the reader, with finished still false.
            prev=cur;
            cur=br.readLine();
		    if(!timeInSeprateLine)
		    {
		    	prev=cur;
		    }
			 // Counts only the lines read during this call.
			 line=1;
			 while((cur!=null))
			 {
		        if(prev!=null&&cur!=null)
		        {
		    	     // Handlers are tried in the order entering, leaving, guid, and only the first
		    	     // one that meets the pair handles it.
		    	     for(int j=0;j<handlers.length;j++)
		    	     {
		    	    	 if(handlers[j].meet(prev,cur))
		    	    	 {
		    	    		 handlers[j].handle(pih,prev, cur);
		    	    		 // getSystemTime already adds adjustTime.
		    	    		 handledLogTime= handlers[j].getSystemTime(prev, cur);
		    	    		 // Returning after one accepted line keeps the files interleaved one
		    	    		 // accepted line at a time.
		    	    		 return;
		    	    	 }
		    	     }
		        }
                prev=cur;
                cur=br.readLine();
			    if(!timeInSeprateLine)
			    {
			    	prev=cur;
			    }
			    line++;
			 }
			 // Reaching this point means end of file: the reader is closed and the file drops out
			 // of the merge, with handledLogTime left at its last value.
			 if(cur==null)
			 {
		     	finished=true;
		     	br.close();
			 }
		
		}
		/**
		 * Filled by initial in a fixed order: 0 entering, 1 leaving, 2 guid.
		 */
		private  PatternHandler[] handlers=new PatternHandler[3];
		private int line;
		private long handledLogTime;
		private String cur;
		private String prev;
		private BufferedReader br;
		/**
		 * Builds the handlers from the settings, opens the file and reads up to the first accepted
		 * line. A set* settings method and the prefix must be applied before this. The reader
		 * stays open for handleNext until the end of the file; a missing file counts as finished.
		 */
		public void  initial() throws Exception
		{
			// Each handler gets the file's prefix for opis keys and its timeAdjust for timestamps.
			handlers[0]=new EnteringPatternHandler(getEphPattern(),getEphTimePattern(),getEphGcThreadId(),getEphGcTypeId());
			 handlers[0].setGcSystemTime(getEphGcSystemTime());
			 handlers[0].setPrefix(this.getPrefix());
			 handlers[0].setAdjustTime(timeAdjust);
			 handlers[1]=new LeavingPatternHandler(getLphPattern(),getLphTimePattern(),getLphGcThreadId(),getLphGcTypeId(),this.getLphGcTimeUsed());
			 handlers[1].setGcSystemTime(getLphGcSystemTime());
			 handlers[1].setPrefix(this.getPrefix());
			 handlers[1].setAdjustTime(timeAdjust);

			 handlers[2]=new SOAPGetGuidPatternHandler(getGuidphPattern(),getGuidphTimePattern(),getGuidphGcThreadId(),getGuidphGcGuid());
			 handlers[2].setGcSystemTime(getGuidphGcSystemTime());
			 handlers[2].setPrefix(this.getPrefix());
			 handlers[2].setAdjustTime(timeAdjust);



		     // A path that is not a regular file marks the handler finished without reading
		     // anything.
		     File f=new File(logFile);
		     if(f.isFile())
		     {
		         try {
				     FileReader fr=new FileReader(f);
				     br=new BufferedReader(fr);
                     // cur is still null here, so in separate-line mode prev starts out null.
                     prev=cur;
                     cur=br.readLine();
				     if(!timeInSeprateLine)
				     {
				    	prev=cur;
				     }
					 line=1;

					 while((cur!=null))
					 {
				        // Because prev is null at the first line in separate-line mode, that first
				        // line is never taken as a detail line.
				        if(prev!=null&&cur!=null)
				        {
				    	     for(int j=0;j<handlers.length;j++)
				    	     {
				    	    	 if(handlers[j].meet(prev,cur))
				    	    	 {
				    	    		 handlers[j].handle(pih,prev, cur);
				    	    		 // The first accepted line's time seeds the merge order in
				    	    		 // handleMultiFiles.
				    	    		 handledLogTime= handlers[j].getSystemTime(prev, cur);
				    	    		 return;
				    	    	 }
				    	     }
				        }
                        prev=cur;
                        cur=br.readLine();
				        if(!timeInSeprateLine)
					    {
					    	prev=cur;
					    }
					    line++;
					 }
					 if(cur==null)
					 {
				     	finished=true;
				     	br.close();
					 }


				} catch (FileNotFoundException e) {
					// I/O errors are printed and rethrown, which stops the whole run.
					e.printStackTrace();
					throw e;
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
		     }
		     else
		     {
		    	 System.out.println("file not existed");
		    	 finished=true;
		     }

		}




    }
	
	
	/**
	 * Full-string match, compiled anew on each call. The category tables depend on this anchoring;
	 * for example, loadTX matches only a type exactly equal to loadTX.
	 */
	public static boolean meets(String src,String pattern)
	{
		 Pattern pt=Pattern.compile(pattern);
		 Matcher mt=pt.matcher(src);
		 return mt.matches();
		
	}
	/**
	 * For each category whose regexes match the call's type, widens the begin-to-end window kept
	 * for that category. A zero begin counts as unset, and later calls lower it only with a
	 * positive entering time. Example: image calls entering at 1000 and 1200 and leaving at 1150
	 * and 1500 leave begin 1000 and end 1500, which handleProcess turns into 500.
	 */
	public static void calculateElapseTimes(
			String[][][] typeCalculateDetails,
			long[] elapseTimeBegin, long[] elapseTimeEnd, OneHandleProcessInfo opi) {
		boolean meets=false;
		for(int i=0;i<typeCalculateDetails.length;i++)
		{
			 meets=false;
		   for(int j=0;j<typeCalculateDetails[i][1].length;j++)
		   {
			   if(meets(opi.getType(),typeCalculateDetails[i][1][j]))
			   {
				   meets=true;
				   break;
			   }
		   }
		   if(meets)
		   {
			   if(elapseTimeBegin[i]==0)
			   {
				   elapseTimeBegin[i]=opi.getEnteringTime();
			   }
			   else
			   {
				   if((opi.getEnteringTime()<elapseTimeBegin[i])&&(opi.getEnteringTime()>0))
				   {
					   elapseTimeBegin[i]=opi.getEnteringTime();
				   }
			   }
			   if(opi.getLeavingTime()>elapseTimeEnd[i])
			   {
				   elapseTimeEnd[i]=opi.getLeavingTime();
			   }
		   }
		}
	}


	public static void test() {

		Pattern pt=Pattern.compile("INFO: RenderedPageServlet Thread=.*Servlet \\[([0-9a-fA-F]+)\\] guid='(.+)' executed ([0-9]+)ms");


	}
	/**
	 * Adds the call's timeUsed to each category whose regex list fully matches its type; with
	 * outMostOnly false it then walks the nested calls too. Example: an outermost
	 * updateTransaction of 80 ms containing loadTX 20 ms and storeTX 15 ms adds 35 to dbTime, and
	 * in the outermost table adds 80 to both Total SOAP Time and AWS Time.
	 */
	public static void calculateTimes(String[][][] typeCalculateDetails, int[] typeTimes, OneHandleProcessInfo opi,boolean outMostOnly) {
		boolean meets=false;
		for(int i=0;i<typeCalculateDetails.length;i++)
		{
			 meets=false;
		   for(int j=0;j<typeCalculateDetails[i][1].length;j++)
		   {
			   if(meets(opi.getType(),typeCalculateDetails[i][1][j]))
			   {
				   meets=true;
				   break;
			   }
		   }
		   if(meets)
		   {
			   typeTimes[i]+=opi.getTimeUsed();
		   }
		}
		if(!outMostOnly)
		{
			 calculateTimesFromList(typeCalculateDetails,typeTimes,opi.getIncludes());
		}
	}
		

	/**
	 * Depth-first walk over the nested tree: each entry adds its own timeUsed to the matching
	 * categories before its children are visited, so the durations of a matching parent and a
	 * matching child are both added. Entries that never left contribute 0.
	 */
	public static void calculateTimesFromList(String[][][] typeCalculateDetails, int[] typeTimes, List<EnterLeaving> includes) {
		boolean meets=false;
	   for(int k=0;k<includes.size();k++)
	   {
		   EnterLeaving el=includes.get(k);
           for(int i=0;i<typeCalculateDetails.length;i++)
		   {
			    meets=false;
		      for(int j=0;j<typeCalculateDetails[i][1].length;j++)
			   {
				   if(meets(el.getType(),typeCalculateDetails[i][1][j]))
				   {
					   meets=true;
					   break;
				   }
			   }
			   if(meets)
			   {
				   typeTimes[i]+=el.getTimeUsed();
			   }
		   }
		   calculateTimesFromList(typeCalculateDetails, typeTimes, el.getIncludes());
	   }
	}

	/**
	 * Two-line format: a timestamp line with month name, day, year and an AM/PM clock time comes
	 * before each INFO detail line. The detail line carries a numeric time in group 1, a hex
	 * thread id in group 2, the type in group 3 and, for leaving lines, milliseconds in group 4.
	 */
	public static void setAIXLogSetting(FileLogHandler flh) {
		 flh.setTimeInSeprateLine(true);
		 flh.setEphPattern("INFO: ([0-9]+) \\[([0-9a-fA-F]+)\\] entering ([\\.A-Za-z_$]+) ?.*");
		 flh.setEphTimePattern("[a-zA-Z]+ [0-3]?[0-9], 2011 [0-9]?[0-9]:[0-9][0-9]:[0-9][0-9] [AP]M .*");
		 flh.setEphGcSystemTime(1);
		 flh.setEphGcThreadId(2);
		 flh.setEphGcTypeId(3);

		 flh.setLphPattern("INFO: ([0-9]+) \\[([0-9a-fA-F]+)\\] leaving ([\\.A-Za-z_$]+): ([0-9]+) ms ?.*");
		 flh.setLphTimePattern("[a-zA-Z]+ [0-3]?[0-9], 2011 [0-9]?[0-9]:[0-9][0-9]:[0-9][0-9] [AP]M .*");
		 flh.setLphGcSystemTime(1);
		 flh.setLphGcThreadId(2);
		 flh.setLphGcTypeId(3);
		 flh.setLphGcTimeUsed(4);
		 flh.setGuidphPattern("INFO: ([0-9]+) \\[([0-9a-fA-F]+)\\] guid='([0-9a-zA-Z\\-_=]+)' ?.*");
		 flh.setGuidphTimePattern("[a-zA-Z]+ [0-3]?[0-9], 2011 [0-9]?[0-9]:[0-9][0-9]:[0-9][0-9] [AP]M .*");
		 flh.setGuidphGcSystemTime(1);
		 flh.setGuidphGcThreadId(2);
		 flh.setGuidphGcGuid(3);
	}
	/**
	 * Same two-line layout, but the FINE detail lines carry no numeric time. The time group index
	 * is therefore -1, getSystemTime returns 0 and every handled time is 0, and the other groups
	 * shift down by one.
	 */
	public static void setAIXOldLogSetting(FileLogHandler flh) {
		 flh.setTimeInSeprateLine(true);
		 flh.setEphPattern("FINE: \\[([0-9a-fA-F]+)\\] entering ([\\.A-Za-z_$]+) ?.*");
		 flh.setEphTimePattern("[a-zA-Z]+ [0-3]?[0-9], 2011 [0-9]?[0-9]:[0-9][0-9]:[0-9][0-9] [AP]M .*");
		 flh.setEphGcSystemTime(-1);
		 flh.setEphGcThreadId(1);
		 flh.setEphGcTypeId(2);

		 flh.setLphPattern("FINE: \\[([0-9a-fA-F]+)\\] leaving ([\\.A-Za-z_$]+): ([0-9]+) ms ?.*");
		 flh.setLphTimePattern("[a-zA-Z]+ [0-3]?[0-9], 2011 [0-9]?[0-9]:[0-9][0-9]:[0-9][0-9] [AP]M .*");
		 flh.setLphGcSystemTime(-1);
		 flh.setLphGcThreadId(1);
		 flh.setLphGcTypeId(2);
		 flh.setLphGcTimeUsed(3);
		 flh.setGuidphPattern("FINE: \\[([0-9a-fA-F]+)\\] guid='([0-9a-zA-Z\\-_=]+)' ?.*");
		 flh.setGuidphTimePattern("[a-zA-Z]+ [0-3]?[0-9], 2011 [0-9]?[0-9]:[0-9][0-9]:[0-9][0-9] [AP]M .*");
		 flh.setGuidphGcSystemTime(-1);
		 flh.setGuidphGcThreadId(1);
		 flh.setGuidphGcGuid(2);
	}
	/**
	 * Single-line format: the time pattern accepts any line, and the detail patterns allow any
	 * text before the numeric time, thread id and type groups.
	 */
	public static void setRL55SystemOutLogSetting(FileLogHandler flh) {
		 flh.setTimeInSeprateLine(false);
		 flh.setEphPattern(".* ([0-9]+) \\[([0-9a-fA-F]+)\\] entering ([\\.A-Za-z_$]+) ?.*");
		 flh.setEphTimePattern(".*");
		 flh.setEphGcSystemTime(1);
		 flh.setEphGcThreadId(2);
		 flh.setEphGcTypeId(3);

		 flh.setLphPattern(".* ([0-9]+) \\[([0-9a-fA-F]+)\\] leaving ([\\.A-Za-z_$]+): ([0-9]+) ms ?.*");
		 flh.setLphTimePattern(".*");
		 flh.setLphGcSystemTime(1);
		 flh.setLphGcThreadId(2);
		 flh.setLphGcTypeId(3);
		 flh.setLphGcTimeUsed(4);
		 flh.setGuidphPattern(".* ([0-9]+) \\[([0-9a-fA-F]+)\\] guid='([0-9a-zA-Z\\-_=]+)' ?.*");
		 flh.setGuidphTimePattern(".*");
		 flh.setGuidphGcSystemTime(1);
		 flh.setGuidphGcThreadId(2);
		 flh.setGuidphGcGuid(3);
	}

	// merges the files by always advancing the one with the earliest handled log time
	public static void  handleMultiFiles(FileLogHandler[] flhs) throws Exception
	{
		// All files are opened and primed first, so each one has a handledLogTime before the first
		// comparison.
		for(int i=0;i<flhs.length;i++)
		{
			flhs[i].initial();
		}

		boolean allfinished=false;
		long minTime;
		FileLogHandler flh;
		while(!allfinished)
		{
		   allfinished=true;
		   // Starting from the current clock reading makes any past log time a candidate. Because
		   // the test is strict, the earlier file in the array wins when times are equal.
		   minTime=System.currentTimeMillis();
		   flh=null;
		   for(int i=0;i<flhs.length;i++)
		   {
			   if(!flhs[i].isFinished())
			   {
				   if(flhs[i].getHandledLogTime()<minTime){
					   minTime=flhs[i].getHandledLogTime();
					   flh=flhs[i];
				   }
				   allfinished=false;
			   }
		   }
		   // The loop ends once every file reports finished.
		   if(flh!=null){flh.handleNext();}

		}
	}
	/**
	 * Merges four single-line logs into one shared handler, each file with its own prefix and a
	 * clock offset in milliseconds (223, 324 and -363 for the first, third and fourth files), then
	 * prints the averages.
	 */
	public static void test1() throws Exception
	{
		FileLogHandler[] flhs=new FileLogHandler[4];
		JPMC6DocProcessInfoHandler pih=new JPMC6DocProcessInfoHandler();
		for(int i=0;i<flhs.length;i++)
		{
		    flhs[i]=new FileLogHandler();
		    setRL55SystemOutLogSetting(flhs[i]);
		    flhs[i].setLogFile("C:\\logtemp\\stresstest\\clientstresstest\\afterusingAwsContextCacheUtil\\warmupsamplelog\\vm"+(i+1)+"\\SystemOut.log");

		    flhs[i].setPrefix("vm"+(i+1)+"_");
		    flhs[i].setPih(pih);
		    if(i==2)
		    {
		    	flhs[i].setTimeAdjust(324);
		    }
		    if(i==0)
		    {
		    	flhs[i].setTimeAdjust(223);
		    }
		    if(i==3)
		    {
		    	flhs[i].setTimeAdjust(-363);
		    }

		}
		handleMultiFiles(flhs);
		pih.output("aaa");
	}
	/**
	 * Runs the same pipeline over a single log in the two-line format.
	 */
	public static void test2() throws Exception
	{
		FileLogHandler[] flhs=new FileLogHandler[1];
		JPMC6DocProcessInfoHandler pih=new JPMC6DocProcessInfoHandler();
		for(int i=0;i<flhs.length;i++)
		{
		    flhs[i]=new FileLogHandler();
		    setAIXLogSetting(flhs[i]);
		    flhs[i].setLogFile("C:\\logtemp\\stresstest\\clientstresstest\\after20111107\\oldProxyOldAws4.1.3\\1x10\\node1\\out_0.log");

		    flhs[i].setPrefix("vm"+(i+1)+"_");
		    flhs[i].setPih(pih);

		}
		handleMultiFiles(flhs);
		pih.output("aaa");
	}
	/**
	 * Runs test and then the single-file analysis in test2.
	 */
	public static void main(String[] args) throws Exception {
		test();
		test2();
	}

}
