// Part of the stand-in for the app's "DairyApp/api" backend: writes its PDF reports (a title, the selection and
// one table) with OpenPDF; DairyServer serves them under /DairyApp/reports/.
package dairyapp.server

import com.lowagie.text.Document
import com.lowagie.text.Font
import com.lowagie.text.PageSize
import com.lowagie.text.Paragraph
import com.lowagie.text.Phrase
import com.lowagie.text.pdf.PdfPCell
import com.lowagie.text.pdf.PdfPTable
import com.lowagie.text.pdf.PdfWriter
import java.io.File
import java.io.FileOutputStream

internal object PdfReports {

    /** Writes [rows] under [headers] into dir/name and returns name. */
    fun write(dir: File, name: String, title: String, selection: String, headers: List<String>, rows: List<List<String>>): String {
        dir.mkdirs()
        val document = Document(PageSize.A4.rotate())
        FileOutputStream(File(dir, name)).use { out ->
            PdfWriter.getInstance(document, out)
            document.open()
            document.add(Paragraph(title, Font(Font.HELVETICA, 16f, Font.BOLD)))
            document.add(Paragraph(selection))
            document.add(Paragraph(" "))
            if (rows.isEmpty()) {
                document.add(Paragraph("No records"))
            } else {
                val table = PdfPTable(headers.size)
                table.widthPercentage = 100f
                headers.forEach { table.addCell(PdfPCell(Phrase(it, Font(Font.HELVETICA, 10f, Font.BOLD)))) }
                rows.forEach { row -> row.forEach { table.addCell(Phrase(it, Font(Font.HELVETICA, 10f))) } }
                document.add(table)
            }
            document.close()
        }
        return name
    }
}
