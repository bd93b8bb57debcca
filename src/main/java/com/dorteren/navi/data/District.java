package com.dorteren.navi.data;

import java.io.Serializable;

/**
 * The search district, saved to CjtFactory.fileDistrict. cityDist holds the district id as a
 * decimal string; getDistrict() parses it once and keeps the number until reset(), which callers
 * run after changing cityDist and saving.
 */
public class District implements Serializable {
	private static final long serialVersionUID = 1L;

	public String prov;
	public String city;
	public String county;
	public String cityDist;

	/** Parsed cityDist; 0 means not parsed yet. Not saved, so a loaded district parses again. */
	private transient int m_iDistrict;

	/**
	 * The district id, 0 when none is chosen.
	 */
	public int getDistrict() {
		if (m_iDistrict == 0 && cityDist != null) {
			m_iDistrict = Integer.parseInt(cityDist);
		}
		return m_iDistrict;
	}

	/**
	 * Drops the parsed id only, so the next getDistrict() reads cityDist again; the chosen
	 * district itself stays.
	 */
	public void reset() {
		m_iDistrict = 0;
	}
}
