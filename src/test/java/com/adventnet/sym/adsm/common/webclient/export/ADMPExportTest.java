/*
 * Writes report rows through the CSV and HTML exporters into files under a JUnit temporary
 * directory, then merges those files into an in-memory stream to check the final document. Both
 * tests share the same three columns and the same relational values for row s-1. Rows are JSON
 * objects keyed by attribute id as a string, and the tableKey parameter names the row field that
 * links a row to its relational values.
 */
package com.adventnet.sym.adsm.common.webclient.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ADMPExportTest
{
	@TempDir
	File dir;

	/**
	 * Column 2 carries RELATIONAL_TYPE, so its cell comes from the relational table rather than
	 * from the row object; column 3 is the photo attribute.
	 */
	private static ArrayList columns()
	{
		return new ArrayList(Arrays.asList(
			new JSONObject().put("ATTRIB_ID", 1).put("ATTRIB_DISP_NAME", "Name").put("ATTRIB_LDAP_NAME", "cn"),
			new JSONObject().put("ATTRIB_ID", 2).put("ATTRIB_DISP_NAME", "Groups").put("ATTRIB_LDAP_NAME", "memberOf").put("RELATIONAL_TYPE", 1),
			new JSONObject().put("ATTRIB_ID", 3).put("ATTRIB_DISP_NAME", "Photo").put("ATTRIB_LDAP_NAME", "thumbnailPhoto")));
	}

	/**
	 * The table maps a row key to an attribute id and then to a value list. Here sid s-1 has
	 * groups g1 and g2 under attribute 2, and no other sid has any entry.
	 */
	private static Hashtable groupsOfRow1()
	{
		Hashtable perRow = new Hashtable();
		perRow.put(2, new ArrayList(Arrays.asList("g1", "g2")));
		Hashtable sids = new Hashtable();
		sids.put("s-1", perRow);
		return sids;
	}

	/** Two chunks land in one csv with one BOM and one header; csvde drops photos and heads with LDAP names. */
	@Test
	void csvExportAppendsChunksAndStreamsFile() throws Exception
	{
		String file = new File(dir, "r.csv").getPath();
		ADMPCsvExport csv = new ADMPCsvExport("csvde");
		Map params = new HashMap();
		params.put("filename", file);
		params.put("tableKey", "sid");
		// The photo value img is set, but the csvde header lists only cn and memberOf, so the
		// photo column never reaches the file.
		ArrayList rows = new ArrayList(Arrays.asList(new JSONObject().put("1", "alice").put("sid", "s-1").put("3", "img")));
		csv.exportReport(params, columns(), rows, groupsOfRow1(), null);
		// Setting serialNo to 2 numbers the second chunk's row 2. As the expected output shows,
		// the chunk is appended to the same file without a second header.
		params.put("serialNo", 2);
		// Row s-2 has no name and no relational entry, so both of its cells are expected as a
		// dash.
		csv.exportReport(params, columns(), new ArrayList(Arrays.asList(new JSONObject().put("sid", "s-2"))), groupsOfRow1(), null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		csv.mergeFiles(new ArrayList(Arrays.asList(file)), out, null, "r");
		// Expected: one byte-order mark, the serial-number header key as it stands, LDAP names as
		// the remaining headers, and the joined group list quoted because it contains a comma.
		assertEquals("\uFEFFadmp.reports.common.export.Serial_no,cn,memberOf\n1,alice,\"g1, g2\"\n2,-,-\n", out.toString(StandardCharsets.UTF_8));
	}

	@Test
	void htmlExportWritesTableWithPhotoCell() throws Exception
	{
		String file = new File(dir, "r.html").getPath();
		ADMPHtmlExport html = new ADMPHtmlExport();
		Map params = new HashMap();
		params.put("filename", file);
		params.put("pageColumnWidth", 650);
		params.put("showLogo", false);
		params.put("tableKey", "sid");
		// The less-than sign in the name is expected to come out escaped as &lt; in its cell.
		ArrayList rows = new ArrayList(Arrays.asList(new JSONObject().put("1", "a<b").put("sid", "s-1").put("3", "p.png")));
		// exportReport returns 1 here, matching the one row given.
		assertEquals(1, html.exportReport(params, columns(), rows, groupsOfRow1(), null));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		html.mergeFiles(new ArrayList(Arrays.asList(file)), out, "", "r");
		// Stripping all whitespace makes the check independent of indentation; that is why the
		// expected tag reads imgclass or imgsrc and the groups read g1,g2.
		String page = out.toString(StandardCharsets.UTF_8).replaceAll("\\s+", "");
		// Either attribute order of the img tag is accepted.
		assertTrue(page.contains("<tbody><tr><td>1</td><td>a&lt;b</td><td>g1,g2</td><td><imgclass=\"photo-column\"src=\"p.png\"></td></tr></tbody>")
			|| page.contains("<tbody><tr><td>1</td><td>a&lt;b</td><td>g1,g2</td><td><imgsrc=\"p.png\"class=\"photo-column\"></td></tr></tbody>"), page);
		// The merged page must close its wrapper div, body and html.
		assertTrue(page.endsWith("</div></body></html>"), page);
	}
}
