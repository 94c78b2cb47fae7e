/*
 * Shows teachers found by a search as RecyclerView rows, each showing the teacher's name. The
 * ViewHolder caches the row container and the name view. onBindViewHolder fills these views and
 * forwards a tap on the container to the caller-supplied OnItemClickListener with that teacher's
 * id, so the caller decides what happens next.
 */
package br.com.evbevio.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.evbevio.R
import br.com.evbevio.model.Teacher

class SearchTeachersAdapter(private val context: Context,
                            private val teachers: List<Teacher>,
                            private val onItemClickListener: OnItemClickListener) :
        RecyclerView.Adapter<SearchTeachersAdapter.ViewHolder>() {

    /**
     * The implementation is supplied by the owner of the list and receives only the teacher's id,
     * not the Teacher object.
     */
    interface OnItemClickListener {
        fun onClickItemTeacher(teacherId: Int)
    }

    class ViewHolder(val view: View): RecyclerView.ViewHolder(view){
        val teacherItemContent: LinearLayout = view.findViewById(R.id.teacherItemContent)
        val teacherName: TextView = view.findViewById(R.id.teacher_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.search_teachers_item,parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount() = teachers.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val teacher = teachers[position]
        holder.teacherName.text = teacher.name

        // Gives each row a distinct label built from its index, such as teacherCell{2} for the
        // third row.
        holder.teacherItemContent.contentDescription = "teacherCell{${position}}"
        holder.teacherItemContent.setOnClickListener(View.OnClickListener {
            onItemClickListener.onClickItemTeacher(teacher.id)
        })


    }
}
