/*
 * Keeps one shared progress dialog that cannot be cancelled, with a transparent background and a
 * custom layout. start creates and shows it, and stop dismisses whichever dialog start created
 * last.
 */
package com.garlano.helper

import android.app.ProgressDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.Window
import com.garlano.R

class MyProgressHelper {


	companion object {

		private var dialog:ProgressDialog? = null

		fun start(context:Context){
			dialog = ProgressDialog(context)

			val inflater = LayoutInflater.from(context)
			// The title feature must be requested before any content is set, and the content view
			// is set only after show.
			dialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
			dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
			dialog!!.setCancelable(false)
			dialog!!.setCanceledOnTouchOutside(false)
			dialog!!.show()
			dialog!!.setContentView( inflater.inflate( R.layout.layout_dialog, null ) )

		}

		fun stop(){

			if(dialog !=null){
				if(dialog!!.isShowing){
					dialog!!.dismiss()
				}
			}

		}

	}



}
