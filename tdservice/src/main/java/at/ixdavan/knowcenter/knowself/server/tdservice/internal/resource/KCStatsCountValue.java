/*
 * Holds a sum count and a cumulative count, both nullable Integers. toString prints them as
 * {sum,cum}, for example {3,7}, or null in place of a missing value.
 */
package at.ixdavan.knowcenter.knowself.server.tdservice.internal.resource;

class KCStatsCountValue
{
	private Integer sumCount;
	private Integer cumCount;
	
	public KCStatsCountValue(Integer sumCount, Integer cumCount)
	{
		this.sumCount = sumCount;
		this.cumCount = cumCount;
	}

	public Integer getSumCount()
	{
		return sumCount;
	}

	public void setSumCount(Integer sumCount)
	{
		this.sumCount = sumCount;
	}

	public Integer getCumCount()
	{
		return cumCount;
	}

	public void setCumCount(Integer cumCount)
	{
		this.cumCount = cumCount;
	}	
	
	@Override
	public String toString()
	{
		return "{" + this.sumCount + "," + this.cumCount + "}";
	}
}
